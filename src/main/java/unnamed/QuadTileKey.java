package unnamed;

/**
 * Descriptor of a map tile of the quad grid: at level L the world is cut into 2^L columns of longitude
 * and 2^L rows of latitude. QuadTileCache keys its maps by it; MapSyncTask sends and reads it as its
 * long id (level 8 bits, precision 8 bits, column 24 bits, row 24 bits).
 */
public class QuadTileKey {
    private int level;
    private int precision;
    private int lonIndex;
    private int latIndex;

    public QuadTileKey() {
    }

    public QuadTileKey(long id) {
        set((int) (id >>> 56) & 0xff, (int) (id >>> 48) & 0xff, (int) (id >>> 24) & 0xffffff, (int) id & 0xffffff);
    }

    public QuadTileKey(int level, int precision, int lonIndex, int latIndex) {
        set(level, precision, lonIndex, latIndex);
    }

    public void set(int level, int precision, int lonIndex, int latIndex) {
        this.level = level;
        this.precision = precision;
        this.lonIndex = lonIndex;
        this.latIndex = latIndex;
    }

    public int getLevel() {
        return level;
    }

    public int getPrecision() {
        return precision;
    }

    /** The order maps are painted in: coarser tiles first, under the finer ones. */
    public int getRank() {
        return level;
    }

    public long getId() {
        // Each field is masked to its width, so a column or row beyond 24 bits, or a level beyond
        // 8 bits, does not survive the trip through the id.
        return ((long) (level & 0xff) << 56) | ((long) (precision & 0xff) << 48)
                | ((long) (lonIndex & 0xffffff) << 24) | (latIndex & 0xffffff);
    }

    /** The area of the tile, in degrees. */
    public BoundingBox getBounds() {
        // Expects level 0 to 30, since the shift count is taken mod 32. Example: level 2, column
        // 1, row 3 gives 90 by 45 degrees, lon -90..0, lat 45..90.
        double width = 360.0 / (1 << level);
        double height = 180.0 / (1 << level);
        double minX = lonIndex * width - 180.0;
        double minY = latIndex * height - 90.0;
        // Argument order is min x, max x, min y, max y.
        return new BoundingBox(minX, minX + width, minY, minY + height);
    }

    public boolean equals(Object o) {
        if (!(o instanceof QuadTileKey)) {
            return false;
        }
        QuadTileKey other = (QuadTileKey) o;
        return level == other.level && precision == other.precision
                && lonIndex == other.lonIndex && latIndex == other.latIndex;
    }

    public int hashCode() {
        // Equal keys give the same id, so equals and hashCode agree.
        long id = getId();
        return (int) (id ^ (id >>> 32));
    }

    public String toString() {
        return "quad " + level + "/" + lonIndex + "/" + latIndex;
    }
}
