/*
 * Holds a waypoint list and a boxed trip type, which may be null, together with the navigation
 * menu that owns them.
 */
package unnamed;

class TripWaypoints {

	public final WaypointList waypoints;
	public final Byte tripType;
	private final NavigationMenu owner;

	public TripWaypoints(NavigationMenu owner, WaypointList waypoints, Byte generalTripType) {
		this.owner = owner;
		this.waypoints = waypoints;
		this.tripType = generalTripType;
	}

}
