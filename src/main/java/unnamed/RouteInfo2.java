package unnamed;

public class RouteInfo2 extends RouteSearch implements RouteProvider {

    private final RouteSet routeNumbers;

    private final RouteMetadata metadata;

    private final BoundingBox bounds;

    public RouteInfo2(RouteSet routes, RouteSet routeNumbers, RouteSegments routeSegments, BoundingBox bounds,
                      RouteMetadata metadata) {
        super(routeSegments, routes);
        this.routeNumbers = routeNumbers;
        this.bounds = bounds;
        this.metadata = metadata;
    }

    public RouteSet getConfig() {
        return routeNumbers;
    }

    public RouteMetadata getProfile() {
        return metadata;
    }

    public BoundingBox getNetwork() {
        return bounds;
    }
}
