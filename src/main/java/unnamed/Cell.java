package unnamed;

/**
 * Each accessor calls refresh() before reading its fields. getPoints and getBounds build a new
 * reader on every call.
 */
public class Cell extends BoundedShape {
    int pointCount;
    int offset;
    int index;
    int size;
    int flags;
    int mask;
    byte[] data;
    byte[] dataBlob;
    float scale;
    int level;

    public int getPointCount() {
        refresh();
        return this.pointCount;
    }

    public int getLevelIndex() {
        refresh();
        return this.index;
    }

    public NumericSource getPoints() {
        refresh();
        return new RatioSource(this.scale, this.dataBlob, this.level, this.count);
    }

    public VarintReader getBounds() {
        refresh();
        return new VarintReader(this);
    }
}
