package unnamed;

/**
 * Route text and segments go to PairedElements; the getters below only return constructor
 * arguments.
 */
public class RoadLayer extends PairedElements implements RouteProvider {

    private final TextSource routeNumbers;

    private final TileLookup metadata;

    private final BoundingBox bounds;

    public RoadLayer(TextSource routes, TextSource routeNumbers, IndexedSearch routeSegments, BoundingBox bounds,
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
