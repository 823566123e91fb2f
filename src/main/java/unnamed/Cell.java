package unnamed;

public class Cell extends CellBase {
    int pointCount;
    int offset;
    int index;
    int size;
    int flags;
    int mask;
    byte[] data;
    float scale;
    int level;

    public int getPointCount() {
        ensureLoaded();
        return this.pointCount;
    }

    public int getOffset() {
        ensureLoaded();
        return this.index;
    }

    public PointIterator getPoints() {
        ensureLoaded();
        return new TilePointIterator(this.scale, this.pointData, this.level, this.pointStart);
    }

    public VarintReader getBounds() {
        ensureLoaded();
        return new VarintReader(this);
    }
}
