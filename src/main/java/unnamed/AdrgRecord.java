/*
 * Holds a record read from a DataReader: the base part comes from a nested child reader, then two
 * short arrays, a byte array and an int follow in that order. saveTo writes the delegate object
 * first, then the same four fields in the same order. getKind derives a count from these fields.
 * The static accessors return the stored arrays themselves rather than copies.
 */
package unnamed;

import java.io.IOException;

public class AdrgRecord extends PacketBase {
    private static final int formatTag = PacketRegistry.packFourCC('A', 'D', 'R', 'G');
    private short[] offsets;
    private byte[] headerBytes;
    private short[] indexes2;
    private int removedCount;

    public int getType() {
        return formatTag;
    }

    public void loadFrom(DataReader in)
            throws IOException, InstantiationException {
        // The base fields are read through a child reader, which is closed before the record's own
        // fields are read from the outer reader.
        DataReader superClass = in.openChild();
        super.loadFrom(superClass);
        superClass.close();

        this.offsets = in.readShortArray();
        this.headerBytes = in.readByteArray();
        this.indexes2 = in.readShortArray();
        this.removedCount = in.readInt();
    }

    public void saveTo(PrimitiveWriter out)
            throws IOException {
        out.writeObject(this.delegate);
        out.writeShortArray(this.offsets);
        out.writeByteArray(this.headerBytes);
        out.writeShortArray(this.indexes2);
        out.writeInt(this.removedCount);
    }

    public int getKind() {
        // Entries in offsets minus removedCount. For example, 10 offsets with removedCount 3 gives
        // 7.
        return this.offsets.length - this.removedCount;
    }

    public PointIterator createCodec() {
        return new PlaceName(this);
    }

    static int getRemovedCount(AdrgRecord record) {
        return record.removedCount;
    }

    static byte[] getHeaderBytes(AdrgRecord record) {
        return record.headerBytes;
    }

    static short[] getIndexes(AdrgRecord record) {
        return record.indexes2;
    }

    static short[] getOffsets(AdrgRecord record) {
        return record.offsets;
    }
}
