/*
 * Holds a map view (center point, scale, rotation and a dirty flag) and converts screen positions
 * into longitude and latitude.
 */
package unnamed;

public class MapViewport {
    public float x;
    public float scale;
    public final GeoPoint center;
    public float rotation;
    public boolean dirty;

    public MapViewport() { center = new GeoPoint(); }

    public MapViewport(MapViewport source) {
        center = new GeoPoint();
        this.x = source.x;
        this.scale = source.scale;
        this.center.copyFrom(source.center);
        this.rotation = source.rotation;
        this.dirty = source.dirty;
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Rotates by minus the view rotation, then scales by 1/computeScale divided by the kilometres
     * per degree on each axis. The longitude factor depends on the center latitude. Last it
     * translates to the center.
     */
    public Matrix2D buildTransform(Matrix2D m, int width, int height) {
        double s = 1.0 / computeScale(width, height);

        return m.negate().rotate(-rotation)
                    .scale(
                        s / DegreeLengths.getKmPerDegreeLongitude(center.latitude),
                        s / DegreeLengths.getKmPerDegreeLatitude()
                    )
                    .translate(center.longitude, center.latitude);
    }

    // transform a point from screen coordinates to world coordinates
    public void transformInto(int width, int height, int dx, int dy) {
        // center is passed as the target only after the transform has been built from its current
        // value.
        buildTransform(new Matrix2D(), width, height).transformPoint(dx, dy, center);
    }

    /**
     * Example: a 240x320 screen with scale 2 gives 120.
     */
    public double computeScale(int width, int height) { return (double)Math.min(width, height) / scale; }
}
