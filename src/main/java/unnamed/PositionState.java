package unnamed;

/**
 * Class should be used for GPS listener event.
 */
public final class PositionState {

	/**
	 * Current position
	 */
	public final GeoPoint position = new GeoPoint();

	/**
	 * The tracker altitude
	 */
	public double altitude;

	/**
	 * The tracker speed in km/h
	 */
	public float speed;

	/**
	 * The tracker course in radians
	 */
	public float course = Float.NaN;

	/**
	 * The timestamp of the tracked point
	 */
	public long timestamp;

	public long accuracy;

	public short satellites;

	/**
	 * Copy state to specified destination state
	 */
	public void copyTo(PositionState target) {
		// The position is copied into the target's own GeoPoint because that field is final. Any
		// new field must also be copied here.
		target.position.copyFrom(position);
		target.altitude = altitude;
		target.speed = speed;
		target.course = course;
		target.timestamp = timestamp;
		target.accuracy = accuracy;
		target.satellites = satellites;
	}

	public String toString() {
		return super.toString();
	}

}
