package unnamed;

/*
 * Receives a result.
 */
public interface ResultListener {
    void onResult(MapPoint result);
}
