/*
 * Both entry points dispatch a GpsEvent built from the provider's cell location only when the GPS
 * facade has no fix and that location is valid, and both reset lastUpdateTime, so a cell change
 * also postpones the next timed publication.
 */
package unnamed;

/**
 * While there is no GPS fix, publishes the cell based location
 * at most every 15 seconds and whenever the cells change.
 */
public class LocationUpdateTask extends RouteNotifier implements ArrayConsumer
{
	private long lastUpdateTime;
	private PositionSource locationProvider;

	public LocationUpdateTask(PositionSource locationProvider) {
		super(locationProvider.getGpsFacade());
		this.locationProvider = locationProvider;
	}

	public boolean performTask() {
		GpsFacade gpsFacade = locationProvider.getGpsFacade();
		if (!gpsFacade.isPositionFixed()) {
			long current = System.currentTimeMillis();
			// Needs strictly more than 15000 ms since the last publication or cell change;
			// lastUpdateTime starts at 0, so the first call without a fix publishes.
			if ((current - lastUpdateTime) > 15000L) {
				PlaceInfo cellLocation = locationProvider.getCellLocation();
				if (cellLocation.isValid()) {
					dispatchEvent(new GpsEvent(cellLocation));
				}
				lastUpdateTime = current;
			}
		}
		return super.performTask();
	}

	public void addCellChanges(CellChangeInfo[] cells) {
		GpsFacade gpsFacade = locationProvider.getGpsFacade();
		if (!gpsFacade.isPositionFixed()) {
			PlaceInfo location = locationProvider.getCellLocation();

			if (location.isValid()) {
				dispatchEvent(new GpsEvent(location));
			}
			lastUpdateTime = System.currentTimeMillis();
		}
	}
}
