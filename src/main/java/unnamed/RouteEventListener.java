/*
 * Callbacks for a selection made by point, index or name, and for place data becoming ready.
 */
package unnamed;

/**
* Selection listener.
*
*/
public interface RouteEventListener
{
	void onPointSelected(boolean isPrimary, GeoPoint coord, float altitude, float distance, GpsReceiver receiver);

	void onIndexSelected(int index, GpsReceiver receiver);

	void onNameSelected(String name, GpsReceiver receiver);

	void onDataReady(PlaceInfo placeInfo);
}
