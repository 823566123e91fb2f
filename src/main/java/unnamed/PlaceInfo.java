/*
 * Describes a position record with latitude, longitude, altitude, timestamp, validity, emptiness
 * and label, linked to a following record through getNext.
 */
package unnamed;

public abstract interface PlaceInfo {
	
	public abstract double getLatitude();

	public abstract double getLongitude();

	public abstract double getAltitude();

	public abstract long getTimestamp();

	public abstract boolean isValid();

	public abstract PlaceInfo getNext();
	
	public abstract boolean isEmpty();

	public abstract String getLabel();
}
