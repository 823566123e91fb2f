package unnamed;

/**
 * What RouteController is to the map view (it implements it); no caller reaches it through this type,
 * so it declares nothing.
 */
public interface ViewportListener {
}
