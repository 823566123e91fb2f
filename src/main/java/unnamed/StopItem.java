/*
 * List item for a route record. The title is string 0 of the record's packet source, and the
 * subtitle and toString are empty. The point is built from the record's fixed-point levels.
 */
package unnamed;

public class StopItem extends PointIterator {

    private final CoreRecord route;

    public StopItem(CoreRecord route) {
        super(route);
        this.route = route;
    }

    public String toString() {
        return "";
    }

    public String getTitle() {
        return route.packetSource.getString(0);
    }

    public String getSubtitle() {
        return "";
    }

    public MapPoint getPoint() {
        // levels[1] is passed first and levels[0] second, each converted from fixed point to
        // double.
        return new MapPoint(
                new GeoPoint(FixedPoint.toDouble(route.levels[1]),
                        FixedPoint.toDouble(route.levels[0])
                ));
    }
}
