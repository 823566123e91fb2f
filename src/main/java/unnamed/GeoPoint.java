package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * Geographic point with latitude and longitude.
 */
public class GeoPoint implements ResourceLoader, PlaceInfo, Callback
{
	/** ASCII format tag: "GPNT" */
	public static final int FORMAT_TAG = PacketRegistry.packFourCC('G', 'P', 'N', 'T');

	/** Latitude. */
	public double latitude;

	/** Longitude. */
	public double longitude;

	/**
	 * Creates an empty geopoint object.
	 */
	public GeoPoint()
	{
		// NaN marks an undefined coordinate; isValid, onChosen and isEmpty test for it.
		latitude = Double.NaN;
		longitude = Double.NaN;
	}

	/**
	 * Creates a geopoint with the given coordinates.
	 * @param latitude latitude in degrees
	 * @param longitude longitude in degrees
	 */
	public GeoPoint(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Creates a geopoint from a (possibly dynamic) GPS position.
	 * @param source GPS position
	 */
	public GeoPoint(PlaceInfo source)
	{
		latitude = source.getLatitude();
		longitude = source.getLongitude();
	}

	/**
	 * Creates a geopoint from the given one.
	 */
	public GeoPoint(GeoPoint source)
	{
		copyFrom(source);
	}

	/**
	 * Creates a geopoint from the given point.
	 * @param source map point
	 */
	public GeoPoint(MapPoint source)
	{
		setFromPoint(source);
	}

	/**
	 * Checks if both coordinates are defined.
	 * @return {@code true} if both longitude and latitude are valid
	 */
	public boolean isValid()
	{
		// NaN never equals itself, so it has to be detected with Double.isNaN rather than ==.
		return !(Double.isNaN(latitude) || Double.isNaN(longitude));
	}

	/**
	 * Clears the contents.
	 */
	public void clear()
	{
		latitude = Double.NaN;
		longitude = Double.NaN;
	}

	/**
	 * Updates the position from the given location.
	 * @param location GPS position
	 */
	public void setFrom(PlaceInfo location)
	{
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}
	
	public void copyFrom(GeoPoint other)
	{
		latitude = other.latitude;
		longitude = other.longitude;
	}

	/**
	 * Converts a map point into a geopoint.
	 */
	public void setFromPoint(final MapPoint source)
	{
		// Each axis is rebuilt from degrees, minutes, seconds and decimals into a single degree
		// value.
		latitude = Utils.dmsToDegrees(
			source.getLatDegrees(), source.getLatMinutes(), source.getLatSeconds(), source.getLatDecimals());
		longitude = Utils.dmsToDegrees(
			source.getLonDegrees(), source.getLonMinutes(), source.getLonSeconds(), source.getLonDecimals());
	}

	/**
	 * hashCode and equals both compare raw bit patterns, so two undefined points are equal, and
	 * 0.0 and -0.0 differ.
	 */
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(latitude);
		// The 64-bit pattern is folded to 32 bits by xoring its high and low halves.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		GeoPoint other = (GeoPoint) obj;

		if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude))
			return false;
		if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude))
			return false;

		return true;
	}

	/**
	 * Returns string representation of this point.
	 * @return string containing both coordinates
	 */
	public String toString()
	{
		return Utils.appendLongitude(
			Utils.appendLatitude(new StringBuffer().append('['), latitude).append(", "), longitude).append(']').toString();
	}

	/**
	 * Reads a geopoint from the given stream.
	 * @param in input stream
	 * @return new geopoint object
	 * @throws IOException if reading fails
	 */
	public static GeoPoint read(DataInput in) throws IOException
	{
		GeoPoint result = new GeoPoint();

		// The stream format here holds one 64-bit fixed-point value per axis, while loadFrom and
		// saveTo use 32-bit ints.
		result.latitude = FixedPoint.toDouble(in.readLong());
		result.longitude = FixedPoint.toDouble(in.readLong());

		return result;
	}

	public void onChosen(BoundingBox g)
	{
		// Points without both coordinates are never passed to the box.
		if (isValid())
			g.setPoint(this);
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	// DUMMY METHODS FROM PlaceInfo

	public double getAltitude()
	{
		return Double.NaN;
	}

	public long getTimestamp()
	{
		return -1;
	}

	public PlaceInfo getNext()
	{
		// A fresh copy is returned, so changing it leaves this point unchanged.
		return new GeoPoint(this);
	}

	public boolean isEmpty() {
		// getAltitude here always returns NaN, so this returns true unless a subclass overrides
		// getAltitude.
		return Double.isNaN(getAltitude());
	}

	// PERSISTENCE

	public String getLabel()
	{
		// Unlike toString, the label has no brackets and no space after the comma.
		return Utils.appendLongitude(
				Utils.appendLatitude(new StringBuffer(), latitude).append(','), longitude).toString();
	}

	public int getType()
	{
		return FORMAT_TAG;
	}

	public void loadFrom(DataReader in) throws IOException
	{
		latitude = FixedPoint.toDouble(in.readInt());
		longitude = FixedPoint.toDouble(in.readInt());
	}

	public void saveTo(PrimitiveWriter out) throws IOException
	{
		// Only 32 bits of each fixed-point value are written, and loadFrom reads them back as
		// ints.
		out.writeInt((int) FixedPoint.toFixed(latitude));
		out.writeInt((int) FixedPoint.toFixed(longitude));
	}

}
