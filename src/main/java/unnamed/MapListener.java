/*
 * Callbacks for a map operation: start, progress codes, map and result delivery, stop, and done.
 */
package unnamed;

public interface MapListener {
    void onResult(PropertyBag properties, PropertyBag preferences, PointList path2);
    void onProgress(int code, Object payload);
    void onMap(MapState map, Object payload);
    void onStart();
    void onStop();
    void onDone();
}
