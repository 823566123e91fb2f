package unnamed;

class TripWaypoints {

	public final Route2 waypoints;
	public final Byte tripType;
	private final NavigationMenu owner;

	public TripWaypoints(NavigationMenu owner, Route2 waypoints, Byte generalTripType) {
		this.owner = owner;
		this.waypoints = waypoints;
		this.tripType = generalTripType;
	}

}
