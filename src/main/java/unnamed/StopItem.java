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

    public String getName() {
        return route.names.get(0);
    }

    public String getSubtitle() {
        return "";
    }

    public MapPoint getLocation() {
        return new MapPoint(
                new GeoPoint(FixedPoint.toDouble(route.coordinates[1]),
                        FixedPoint.toDouble(route.coordinates[0])
                ));
    }
}
