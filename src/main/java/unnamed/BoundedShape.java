/*
 * Abstract shape whose onChosen and getCount first call the overridable refresh hook, so count and
 * bounds are updated before they are copied or returned.
 */
package unnamed;

abstract class BoundedShape implements Callback {
    boolean visible;
    int count;
    byte[] data;
    final BoundingBox bounds;
    
    public BoundedShape() {
        bounds = new BoundingBox();
    }

    @Override
    public void onChosen(BoundingBox bbox) {
        refresh();
        bbox.copyFrom(bounds);
    }
    
    public int getCount() {
        refresh();
        return count;
    }

    public abstract NumericSource getPoints();

    protected void refresh() {
    }
}
