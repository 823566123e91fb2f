package unnamed;

public interface RouteListener {

    public void onRoutesInRect(Transformer source, Widget[] routes, Rect affinity);

    public void onRoutesWithSize(Transformer source, Widget[] routes, Size delta);
}
