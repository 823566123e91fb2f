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
	 * The tracker speed
	 */
	public double speed;

	/**
	 * The tracker course
	 */
	public float heading;

	/**
	 * The tracker altitude
	 */
	public float altitude = Float.NaN;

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
		target.position.copyFrom(position);
		target.speed = speed;
		target.heading = heading;
		target.altitude = altitude;
		target.timestamp = timestamp;
		target.accuracy = accuracy;
		target.satellites = satellites;
	}

	public String toString() {
		return super.toString();
	}

}
