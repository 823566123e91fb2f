package unnamed;

/**
 * A POI as painted on the map: its screen position and where to read it again
 * (its index in the map layer it came from).
 */
public class PointOfInterest implements Overlappable {
    /** Screen distance, in pixels, under which two POI icons are taken as one spot. */
    private static final int NEAR = 12;

    private final int x;
    private final int y;
    private final int index;
    private final IndexedSearch layer;
    private final String name;
    private final int categoryId;

    public PointOfInterest(int x, int y, int index, IndexedSearch layer, String name, int categoryId) {
        this.x = x;
        this.y = y;
        this.index = index;
        this.layer = layer;
        this.name = name;
        this.categoryId = categoryId;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /** Reads the POI from its layer into the given cursor. */
    public LayerPoi fill(LayerPoi cursor) {
        layer.put(index, cursor);
        return cursor;
    }

    public boolean isNear(PointOfInterest other) {
        // Strict comparison: icons exactly 12 pixels apart on either axis are not near.
        return Math.abs(x - other.x) < NEAR && Math.abs(y - other.y) < NEAR;
    }

    /** Sorted by name, so that picking evenly over the list gives distinct labels. */
    public boolean overlaps(Overlappable other) {
        // other must be a PointOfInterest. This acts as "not after other" by name: a null name
        // comes first, and a non-null name never comes before a null one.
        String otherName = ((PointOfInterest) other).name;
        if (name == null) {
            return true;
        }
        return otherName != null && name.compareTo(otherName) <= 0;
    }

    /**
     * The painted POI nearest to (x, y), within maxDistance pixels in both directions, or null.
     */
    public static PointOfInterest findNearest(int x, int y, int maxDistance, PointOfInterest[] pois) {
        PointOfInterest best = null;
        long bestDistance = Long.MAX_VALUE;
        if (pois != null) {
            for (int i = 0; i < pois.length; i++) {
                PointOfInterest poi = pois[i];
                int dx = poi.x - x;
                int dy = poi.y - y;
                // A square box filter first, then the squared distance. The long product avoids
                // overflow, for example dx 50000 gives 2500000000, which is beyond int.
                if (Math.abs(dx) <= maxDistance && Math.abs(dy) <= maxDistance) {
                    long d = (long) dx * dx + (long) dy * dy;
                    // Strict less-than keeps the earliest of equally near POIs.
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = poi;
                    }
                }
            }
        }
        return best;
    }

    public boolean equals(Object o) {
        if (!(o instanceof PointOfInterest)) {
            return false;
        }
        PointOfInterest other = (PointOfInterest) o;
        // Identity is the index within the same layer object, not the name or screen position.
        // hashCode matches this by using the layer's identity hash.
        return index == other.index && layer == other.layer;
    }

    public int hashCode() {
        return 31 * index + System.identityHashCode(layer);
    }
}
