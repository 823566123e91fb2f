package unnamed;

public class RouteInfo2 extends PairedElements implements RouteProvider {

    private final TextSource routeNumbers;

    private final TileLookup metadata;

    private final BoundingBox bounds;

    public RouteInfo2(TextSource routes, TextSource routeNumbers, IndexedSearch routeSegments, BoundingBox bounds,
                      TileLookup metadata) {
        super(routeSegments, routes);
        this.routeNumbers = routeNumbers;
        this.bounds = bounds;
        this.metadata = metadata;
    }

    public TextSource getConfig() {
        return routeNumbers;
    }

    public TileLookup getProfile() {
        return metadata;
    }

    public BoundingBox getNetwork() {
        return bounds;
    }
}
