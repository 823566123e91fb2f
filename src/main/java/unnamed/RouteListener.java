/*
 * Callbacks passing a transformer and its widgets with a rectangle or size.
 */
package unnamed;

public interface RouteListener {

    public void layout(Transformer source, Widget[] routes, Rect affinity);

    public void measure(Transformer source, Widget[] routes, Size delta);
}
