package unnamed;

/**
 * Container class with metadata for trip types.
 */
public class TripData implements ResultCallback {
	private TripProfile[] trips;
	private WaypointTypes generalTypes;
	private int suggestedId;
	private byte[] data;

	public TripData() {
		this(null, null, 0);
	}

	public TripData(TripProfile[] tripTypes, WaypointTypes generalTypes, int suggestedId) {
		// Null arguments become empty values, so the getters never return null.
		this.trips = tripTypes != null ? tripTypes : new TripProfile[0];
		this.generalTypes = generalTypes != null ? generalTypes : new WaypointTypes();
		this.suggestedId = suggestedId;
		this.data = new byte[0];
	}

	public int getSuggestedId() {
		return this.suggestedId;
	}

	public TripProfile[] getTrips() {
		return this.trips;
	}

	public byte[] getData() {
		return this.data;
	}

	/**
	 * load true reads keys sg, ts, ic and dg, and load false writes the same keys. Loading
	 * replaces the trips array but updates the general types in place.
	 */
	public void onResult(PropertyBag container, boolean load) {
		if (load) {
			this.suggestedId = container.getInteger("sg");
			ResourceLoader[] typesProperties = container.getObjectArray("ts");
			this.trips = new TripProfile[typesProperties.length];
			for (int i = 0; i < typesProperties.length; i++) {
				this.trips[i] = new TripProfile((PropertyBag) typesProperties[i]);
			}
			this.generalTypes.onResult(container.getProperties("ic"), true);
			this.data = container.getByteArray("dg");
		} else {
			container.put("sg", this.suggestedId);

			PropertyBag[] typesProperties = new PropertyBag[this.trips.length];
			for (int i = 0; i < typesProperties.length; i++) {
				typesProperties[i] = this.trips[i].getProperties();
			}
			container.put("ts", typesProperties);
			PropertyBag gttContainer = new PropertyBag();
			this.generalTypes.onResult(gttContainer, false);
			container.put("ic", (ResourceLoader) gttContainer);
			container.put("dg", this.data);
		}
	}

	/**
	 * Returns the index of the trip with the given type id
	 */
	public int indexOfTrip(int tripTypeId) {
		// Returns 0 for an unknown id and also for an empty array, so getTrip needs at least one
		// trip.
		for (int i = 0; i < this.trips.length; i++) {
			if (this.trips[i].getId() == tripTypeId) {
				return i;
			}
		}
		// Fall back to the first trip
		return 0;
	}

	/**
	 * Retrieves the trip with the given type id
	 * 
	 * @param tripTypeId type id of the trip
	 * @return the matching trip, or the first one if none matches
	 */
	public TripProfile getTrip(int tripTypeId) {
		return this.trips[indexOfTrip(tripTypeId)];
	}

	public EditorForm[] getTripSegments(int tripTypeId) {
		return getTrip(tripTypeId).getOptions();
	}

	public String[] getTripNames() {
		int length = this.trips.length;
		String[] result = new String[length];
		for (int i = 0; i < length; i++) {
			result[i] = this.trips[i].getName();
		}
		return result;
	}

	/**
	 * @return the custom general types
	 */
	public WaypointTypes getGeneralTypes() {
		return this.generalTypes;
	}

}
