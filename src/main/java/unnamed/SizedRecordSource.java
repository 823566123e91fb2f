package unnamed;

/**
 * A record source read from a property bag; the data of each record is
 * addressed through running offsets of the record sizes.
 *
 */
public final class SizedRecordSource extends BoundsIndex {
    private final byte[] dataBytes;
    private final float scale;
    private final byte[] dataBlob;
    private final IndexArray colorRef;
    private final IndexArray opRef;

    private final IndexArray indexColumn, indexType,
                             indexLevel, indexName;

    private final int[] dataOffsets;

    /**
     * Creates the record source from the given properties.
     * @param props the set of properties defining the data of the collection.
     */
    public SizedRecordSource(PropertyBag props) {
        // The record count comes from "ft.cnt" and also sizes the offset table.
        super(props.getInteger("ft.cnt"));

        scale = props.getFloat("crp");
        dataBlob = props.getByteArray("crd");

        colorRef = (IndexArray) props.getObject("crc");
        opRef = (IndexArray) props.getObject("cro");

        IndexArray dataSizes = (IndexArray) props.getObject("siz");
        
        // Running sums of the record sizes give each record's start offset
        int size = getCount();
        // The table has size + 1 entries, so record i spans dataOffsets[i] to dataOffsets[i + 1].
        // Sizes 4, 0 and 6 give {0, 4, 4, 10}. "siz" needs at least getCount() entries.
        int[] dataSizeOffsets = new int[size + 1];
        int off = 0;
        for (int i = 0; i < size; i++) {
            dataSizeOffsets[i] = off;
            off += dataSizes.get(i);
        }
        dataSizeOffsets[size] = off;

        indexColumn = (IndexArray) props.getObject("ind.col");
        indexType = (IndexArray) props.getObject("ind.typ");
        indexLevel = (IndexArray) props.getObject("ind.lev");
        indexName = (IndexArray) props.getObject("ind.nam");
        dataBytes = props.getByteArray("dat");
        dataOffsets = dataSizeOffsets;
    }

    protected void fillCell(int index, BoundedShape sb) {
        Cell out = (Cell) sb;
        out.pointCount = indexColumn.get(index);
        out.offset = indexType.get(index);
        out.index = indexLevel.get(index);
        out.size = indexName.get(index);
        // These are the start and end offsets of this record in dataBytes.
        out.flags = dataOffsets[index];
        out.mask = dataOffsets[index + 1];
        out.data = dataBytes;
    }


    /**
     * Fills the per-record "crc" and "cro" values, together with the scale and blob shared by all
     * records.
     */
    protected void prepareCell(int index, BoundedShape sb) {
        Cell out = (Cell) sb;
        out.scale = scale;
        out.count = colorRef.get(index);
        out.level = opRef.get(index);
        out.dataBlob = dataBlob;
    }
}
