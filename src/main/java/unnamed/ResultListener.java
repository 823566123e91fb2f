package unnamed;

/*
 * Receives a result.
 */
public interface ResultListener {
    void onResult(GeoPoint2 result);
}
