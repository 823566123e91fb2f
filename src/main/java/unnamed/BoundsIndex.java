/*
 * Fills a caller-supplied BoundedShape for an id through the two subclass hooks, marks it visible
 * and attaches its longitude/latitude bounds. Bounds are computed from the shape's points only on
 * the first put for each id. They are then kept in a flat byte table of 12 bytes per id, and a bit
 * set records which ids already have an entry, so later puts read the stored bounds instead of
 * scanning points again.
 */
package unnamed;

abstract class BoundsIndex extends IndexedSearch {
    private final int size;
    private final byte[] cellData;
    private final byte[] cellFlags;
    private final double[] coords = new double[2];

    public BoundsIndex(int size) {
        this.size = size;
        cellData = new byte[12 * size];
        // One flag bit per id, rounded up: a size of 9 needs (9 + 7) / 8 = 2 bytes.
        cellFlags = new byte[(size + 7) / 8];
    }

    public final int getCount() {
        return size;
    }

    protected abstract void prepareCell(int id, BoundedShape cell);

    protected abstract void fillCell(int id, BoundedShape cell);

    @Override
    public final void put(int id, Object out) {
        BoundedShape sb = (BoundedShape) out;
        prepareCell(id, sb);
        fillCell(id, sb);
        sb.visible = true;

        // Example: id 10 gives flag byte 1, bit mask 1 << 2 = 4 and byte offset 120.
        int cell = id >> 3, flag = 1 << (id & 0x7), offset = 12 * id;
        if ((cellFlags[cell] & flag) == 0) {
            // first time use
            cellFlags[cell] |= flag;

            // compute bounds
            double minLongitude = Double.POSITIVE_INFINITY, minLatitude = minLongitude;
            double maxLongitude = Double.NEGATIVE_INFINITY, maxLatitude = maxLongitude;
            NumericSource points = sb.getPoints();
            // If the shape yields no points, the infinities are stored unchanged as its bounds.
            while (points.isReady()) {
                points.process(coords);
                double longitude = coords[0], latitude = coords[1];
                if (minLongitude > longitude) {
                    minLongitude = longitude;
                }
                if (maxLongitude < longitude) {
                    maxLongitude = longitude;
                }
                if (minLatitude > latitude) {
                    minLatitude = latitude;
                }
                if (maxLatitude < latitude) {
                    maxLatitude = latitude;
                }
            }
            BoundingBox.writeTo(cellData, offset, minLongitude, maxLongitude, minLatitude, maxLatitude);
            sb.bounds.set(minLongitude, maxLongitude, minLatitude, maxLatitude);
        } else {
            // load bounds
            sb.bounds.readFrom(cellData, offset);
        }
    }
}
