/*
 * Holds a named map position as four signed short components per axis, plus a flag saying whether
 * coordinates are set, and serialises it in several stream layouts. writeTo and readPoint use a
 * class type byte, the name, version-dependent legacy fields and then the coordinates. writeTyped
 * and readTypedPoint omit the legacy fields, and writeVersioned and readLegacyPoint append them
 * after the coordinates instead. createOfType turns the type byte back into an instance before its
 * fields are read. The name and coordinate setters, except setNameDirect, call the single
 * registered listener before the field changes.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class MapPoint
{
	private String name;
	
	private short lonDegrees;

	private short lonMinutes;

	private short lonSeconds;

	private short lonDecimals;

	private short latDegrees;

	private short latMinutes;

	private short latSeconds;

	private short latDecimals;

	/**
	 * While false, the eight components are neither serialised, compared nor hashed, so stale
	 * values in them do not matter.
	 */
	private boolean hasCoordinates;

	/**
	 * Travels only through the legacy fields of versions 1 to 3 and through setPersistence.
	 */
	private byte persistenceStatus = 0;

	private int oldHashCode;

	/**
	 * Single listener slot; setListener replaces any previous listener.
	 */
	private ResultListener listener;
	
	public MapPoint()
	{
		
	}

    public MapPoint(String name) {
        setName(name);
    }
	
	/**
	 * The name becomes "" rather than staying null.
	 */
	public MapPoint(GeoPoint coordinates)
	{
		setName("");
		setCoordinates(coordinates);
	}
	
	public MapPoint(String name, GeoPoint coordinates)
	{
		setName(name);
		setCoordinates(coordinates);
	}
	public MapPoint(PlaceInfo source)
	{
		setName("");
		setCoordinates(source.getLongitude(), source.getLatitude());
	}


	/**
	 * Clears the state without notifying the listener, unlike the public setters.
	 */
	protected void reset() {
		name = "";
		hasCoordinates = false;
		lonDegrees = lonDecimals = lonMinutes = lonSeconds
				= latDegrees = latDecimals = latMinutes = latSeconds = 0;
	}

	public final boolean isValid() {
		return hasCoordinates;
	}
	
	/**
	 * Reads the flag and then, only if it is set, eight shorts in longitude-then-latitude order,
	 * mirroring writeCoordinates. A set flag takes 17 bytes, a clear one takes 1 byte.
	 */
	private void readCoordinates(DataInput din)
			throws IOException {
		hasCoordinates = din.readBoolean();
		if (hasCoordinates)
		{
			lonDegrees = din.readShort();
			lonMinutes = din.readShort();
			lonSeconds = din.readShort();
			lonDecimals = din.readShort();
			latDegrees = din.readShort();
			latMinutes = din.readShort();
			latSeconds = din.readShort();
			latDecimals = din.readShort();
		}
	}

	private void writeCoordinates(DataOutputStream dout)
			throws IOException //Writes the coordinates of this instance to the given DataOutputStream.
	{
		dout.writeBoolean(hasCoordinates);
		if (hasCoordinates)
		{
			dout.writeShort(lonDegrees);
			dout.writeShort(lonMinutes);
			dout.writeShort(lonSeconds);
			dout.writeShort(lonDecimals);
			dout.writeShort(latDegrees);
			dout.writeShort(latMinutes);
			dout.writeShort(latSeconds);
			dout.writeShort(latDecimals);
		}
	}

	/**
	 * A null name is written as "". readFrom expects the stream positioned just after the type
	 * byte, which is where readPoint leaves it.
	 */
	public void writeTo(DataOutputStream dout, short version)
			throws IOException {
		dout.writeByte(getClassTypeID());
		dout.writeUTF(nullToEmpty(name));
		writeLegacyFields(dout, version);
		writeCoordinates(dout);
	}

	/**
	 * The type byte is not read here; readPoint consumes it first to choose the class.
	 */
	protected void readFrom(DataInput din, short version)
			throws IOException {
		name = din.readUTF();
		readLegacyFields(din, version);
		readCoordinates(din);
	}
	
	public final void setCoordinates(final double longitude, final double latitude)
	{
		// Longitude fills slots 0 to 3 and latitude slots 4 to 7, the order setComponents takes;
		// setComponents also marks the coordinates as present.
		short[] buf = new short[8];
		Utils.encodeDms(longitude, buf, 0);
		Utils.encodeDms(latitude, buf, 4);
		setComponents(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
	}
	
	/**
	 * Sets the coordinates of this instance to those of the given location.
	 *
	 * @param location the location that this point will reflect.
	 */
	public final void setCoordinates(final PlaceInfo location)
	{
		short[] buf = new short[8];
		// Latitude is encoded first here, but it still lands in slots 4 to 7, so the result
		// matches the two-double overload.
		Utils.encodeDms(location.getLatitude(), buf, 4);
		Utils.encodeDms(location.getLongitude(), buf, 0);
		setComponents(buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7]);
	}

	public String toString()
	{
		return super.toString();
	}

	public final String formatCoordinates()
	{
		// Latitude comes before longitude, separated by ", ", which is the reverse of
		// toDisplayString.
		return appendLongitude(appendLatitude(new StringBuffer()).append(", ")).toString();
	}

	public StringBuffer appendLatitude(StringBuffer stringBuffer)
	{
		// The hemisphere letter follows the sign of the first nonzero component, and an all-zero
		// latitude gets no letter. The components themselves are printed as absolute values.
		if (MapPoint.isNegative(latDegrees, latMinutes, latSeconds, latDecimals))
		{
			stringBuffer.append('S');
		}
		else if (!MapPoint.isZero(latDegrees, latMinutes, latSeconds, latDecimals))
		{
			stringBuffer.append('N');
		}
		stringBuffer.append(Math.abs(latDegrees)).append('\u00b0');
		Utils.appendTwoDigits(stringBuffer, Math.abs(latMinutes)).append('\'');
		Utils.appendTwoDigits(stringBuffer, Math.abs(latSeconds)).append('.');
		Utils.appendTwoDigits(stringBuffer, Math.abs(latDecimals)).append('"');
		return stringBuffer;
	}

	public StringBuffer appendLongitude(StringBuffer stringBuffer)
	{
		if (MapPoint.isNegative(lonDegrees, lonMinutes, lonSeconds, lonDecimals))
		{
			stringBuffer.append('W');
		}
		else if (!MapPoint.isZero(lonDegrees, lonMinutes, lonSeconds, lonDecimals))
		{
			stringBuffer.append('E');
		}
		stringBuffer.append(Math.abs(lonDegrees)).append('\u00b0');
		Utils.appendTwoDigits(stringBuffer, Math.abs(lonMinutes)).append('\'');
		Utils.appendTwoDigits(stringBuffer, Math.abs(lonSeconds)).append('.');
		Utils.appendTwoDigits(stringBuffer, Math.abs(lonDecimals)).append('"');
		return stringBuffer;
	}
	
	public final void setFrom(MapPoint point)
	{
		// A null source only clears the flag and leaves the old components in place, since they
		// are ignored while the flag is clear. The name is never copied. A source with coordinates
		// triggers two listener notifications.
		this.setHasCoordinates(point == null ? false : point.hasCoordinates);
		if (this.hasCoordinates)
		{
			this.setComponents(point.lonDegrees, point.lonMinutes, point.lonSeconds, point.lonDecimals, point.latDegrees, point.latMinutes, point.latSeconds, point.latDecimals);
		}
	}
	
	public final void setHasCoordinates(boolean hasCoordinates)
	{
		// The listener runs before the assignment, so a listener that reads this point sees its
		// previous state.
		this.notifyListener();
		this.hasCoordinates = hasCoordinates;
	}
	
	public byte getClassTypeID()
	{
		return 1;
	}

	public int hashCode()
	{
		return this.computeHash();
	}

	/**
	 * Names may be null on either side. Coordinates are compared only when both points have them.
	 * The class type ID plays no part in this comparison.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o instanceof MapPoint)
		{
			MapPoint other = (MapPoint) o;
			String otherName;
			otherName = other.name;
			if (this.name != otherName && (this.name == null || !this.name.equals(otherName)))
			{
				return false;
			}
			if (this.hasCoordinates)
			{
				if (!other.hasCoordinates)
				{
					return false;
				}
				if (this.lonDegrees != other.lonDegrees || this.lonMinutes != other.lonMinutes || this.lonSeconds != other.lonSeconds || this.lonDecimals != other.lonDecimals || this.latDegrees != other.latDegrees || this.latMinutes != other.latMinutes || this.latSeconds != other.latSeconds || this.latDecimals != other.latDecimals)
				{
					return false;
				}
				return true;
			}
			else
			{
				if (other.hasCoordinates)
				{
					return false;
				}
				return true;
			}
		}
		// Reached only for objects that are not MapPoints, where the identity test above has
		// already failed.
		return super.equals(o);
	}
	
	public final void setLonDegrees(short longitudeDegrees)
	{
		this.notifyListener();
		this.lonDegrees = longitudeDegrees;
	}
	
	public final short getLonDegrees()
	{
		return this.lonDegrees;
	}
	
	public final void setLonMinutes(short longitudeMinutes)
	{
		this.notifyListener();
		this.lonMinutes = longitudeMinutes;
	}
	
	public final short getLonMinutes()
	{
		return this.lonMinutes;
	}
	
	public final void setLonSeconds(short longitudeSeconds)
	{
		this.notifyListener();
		this.lonSeconds = longitudeSeconds;
	}
	
	public final short getLonSeconds()
	{
		return this.lonSeconds;
	}
	
	public final void setLonDecimals(short longitudeDot)
	{
		this.notifyListener();
		this.lonDecimals = longitudeDot;
	}

	public final short getLonDecimals()
	{
		return this.lonDecimals;
	}
	
	public final void setLatDegrees(short latitudeDegrees)
	{
		this.notifyListener();
		this.latDegrees = latitudeDegrees;
	}
	
	public final short getLatDegrees()
	{
		return this.latDegrees;
	}
	
	public final void setLatMinutes(short latitudeMinutes)
	{
		this.notifyListener();
		this.latMinutes = latitudeMinutes;
	}
	
	public final short getLatMinutes()
	{
		return this.latMinutes;
	}
	
	public final void setLatSeconds(short latitudeSeconds)
	{
		this.notifyListener();
		this.latSeconds = latitudeSeconds;
	}

	public final short getLatSeconds()
	{
		return this.latSeconds;
	}
	
	public final void setLatDecimals(short latitudeDot)
	{
		this.notifyListener();
		this.latDecimals = latitudeDot;
	}
	
	public final short getLatDecimals()
	{
		return this.latDecimals;
	}

	/**
	 * Sets all eight components and the flag with a single notification, whereas the per-component
	 * setters leave the flag unchanged.
	 */
	protected final void setComponents(final short longitudeDegrees, final short longitudeMinutes, final short longitudeSeconds,
			final short longitudeDot, final short latitudeDegrees, final short latitudeMinutes, final short latitudeSeconds,
			final short latitudeDot)
	{
		this.notifyListener();
		this.lonDegrees = longitudeDegrees;
		this.lonMinutes = longitudeMinutes;
		this.lonSeconds = longitudeSeconds;
		this.lonDecimals = longitudeDot;
		this.latDegrees = latitudeDegrees;
		this.latMinutes = latitudeMinutes;
		this.latSeconds = latitudeSeconds;
		this.latDecimals = latitudeDot;
		this.hasCoordinates = true;
	}

	/**
	 * Longitude first, then "; ", then latitude; getDisplayName falls back to this when the name
	 * is empty.
	 */
	protected String toDisplayString()
	{
		final StringBuffer result = new StringBuffer();
		this.appendLongitude(result).append(';').append(' ');
		this.appendLatitude(result);
		return result.toString();
	}

	protected String getDefaultLabel()
	{
		return "";
	}
	
	/**
	 * Same as writeTo minus the type byte and the legacy fields; readData mirrors it.
	 */
	public void writeData(DataOutputStream dout)
			throws IOException //Write the state of this instance to a <code>DataOutputStream</code>.
	{
		dout.writeUTF(nullToEmpty(this.name));
		this.writeCoordinates(dout);
	}
	
	public void readData(DataInput din)
			throws IOException
	{
		this.name = din.readUTF();
		this.readCoordinates(din);
	}
	
	/**
	 * The bitwise OR is zero only when every argument is zero; for example (0,0,0,-1) ORs to -1,
	 * so it is not zero.
	 */
	public static boolean isZero(final int degrees, final int minutes, final int seconds, final int fraction)
	{
		return (degrees | minutes | seconds | fraction) == 0;
	}
	
	/**
	 * The sign is taken from the first nonzero value in degree, minute, second, fraction order.
	 * For example, (0,-5,3,0) is negative because minutes are the first nonzero value, and all
	 * zeros are not negative.
	 */
	public static boolean isNegative(final int d, final int m, final int s, final int f)
	{
		return (d != 0 ? d < 0 : (m != 0 ? m < 0 : (s != 0 ? s < 0 : (f != 0 ? f < 0 : false))));
	}
	
	protected final void notifyListener()
	{
		// The local copy keeps a concurrent removeListener, landing between the null check and the
		// call, from causing a NullPointerException.
		ResultListener psListener = this.listener;
		if (psListener != null)
		{
			psListener.onResult(this);
		}
	}

	public final void setName(final String name)
	{
		this.notifyListener();
		this.name = name;
	}

	public final String getName()
	{
		return this.name;
	}

	protected static final String nullToEmpty(String s)
	{
		return (s == null ? "" : s);
	}

	public synchronized void setListener(ResultListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Clears the slot only when the given listener is the one registered; otherwise nothing
	 * changes.
	 */
	public synchronized void removeListener(ResultListener listener)
	{
		if (this.listener == listener)
		{
			this.listener = null;
		}
	}

	/**
	 * A null name hashes as "", so points with a null name and with an empty name share a hash.
	 * Coordinates are mixed in only when present, matching equals. For example, an empty name
	 * without coordinates gives 17 + 37*0 = 17.
	 */
	private int computeHash()
	{
		int result = 17 + 37 * MapPoint.nullToEmpty(this.name).hashCode();
		if (this.hasCoordinates)
		{
			result = 37 * result + this.lonDegrees;
			result = 37 * result + this.lonMinutes;
			result = 37 * result + this.lonSeconds;
			result = 37 * result + this.lonDecimals;
			result = 37 * result + this.latDegrees;
			result = 37 * result + this.latMinutes;
			result = 37 * result + this.latSeconds;
			result = 37 * result + this.latDecimals;
		}
		return result;
	}

	public String getDisplayName()
	{
		// A null or empty name falls back to the formatted coordinates.
		if (this.name == null || (this.name != null && this.name.equals(""))) {
			return this.toDisplayString();
		}
		return this.name;
	}

	/**
	 * A trunc of zero or less disables truncation.
	 */
	public String getTruncatedName(int trunc) {
		String candidate;
		if ((this.name == null) || (this.name != null && this.name.equals(""))) {
			candidate = getDefaultLabel();
		} else {
			candidate = this.name;
		}

		// Room is left for the three-dot suffix: trunc 10 and a 16-character name keep 7
		// characters plus "...", 10 in all. For trunc below 3 the prefix is empty and the result
		// "..." is longer than trunc.
		if (trunc > 0 && candidate != null && candidate.length() > trunc) {
			String ellipsis = "...";
			candidate = new StringBuffer().append(candidate.substring(0, Math.max(trunc - ellipsis.length(), 0))).append("...").toString();
		}
	return candidate;
	}

	public String getLabel()
	{
		return this.getDefaultLabel();
	}

	/**
	 * Skips the listener notification that setName performs.
	 */
	public final void setNameDirect(final String name)
	{
		this.name = name;
	}

	final void setPersistence(byte persistenceStatus, int oldHashCode)
	{
		this.persistenceStatus = persistenceStatus;
		this.oldHashCode = oldHashCode;
	}

	final byte getPersistenceStatus()
	{
		return persistenceStatus;
	}

	final int getOldHashCode()
	{
		return oldHashCode;
	}

	/**
	 * Versions below 2 carry one ignored boolean; versions 1 to 3 carry a persistence byte and an
	 * old hash int. So version 1 has 6 bytes, versions 2 and 3 have 5, and version 4 and above
	 * have none. This must stay in step with writeLegacyFields or every later read shifts.
	 */
	private final void readLegacyFields(DataInput dis, short version)
			throws IOException {
		if (version < 2) {
			/*
			 * Obsolete flag, ignored.
			 */
			dis.readBoolean();
		}
		if (1 <= version && version < 4) {
			persistenceStatus = dis.readByte();
			oldHashCode = dis.readInt();
		}
	}

	private final void writeLegacyFields(DataOutputStream dout, short version)
			throws IOException {
		if (version < 2) {
			/*
			 * Obsolete flag, always false.
			 */
			dout.writeBoolean(false);
		}
		if (1 <= version && version < 4) {
			dout.writeByte(persistenceStatus);
			dout.writeInt(oldHashCode);
		}
	}

	/**
	 * IDs 1 to 4 map to classes, and any other ID yields null.
	 */
	public static final MapPoint createOfType(byte classTypeID) {
		switch (classTypeID) {
		case 1:
			return new MapPoint();
		case 2:
			return new Address();
		case 3:
			return new PoiPoint();
		case 4:
			return new GpsRecord();
		}
		return null;
	}

	public static final MapPoint readPoint(DataInput dis,
			short version)
			throws IOException {
		try {
			// Returns null for an unknown type, and nothing past the type byte is consumed.
			MapPoint point = MapPoint.createOfType(dis.readByte());
			if (point != null) {
				point.readFrom(dis, version);
			}
			return point;
		} catch (IOException e) {
			throw e;
		}
	}

	private static final MapPoint readTypedPoint(DataInput dis,
			short version)
			throws IOException {
		try {
			MapPoint point = MapPoint.createOfType(dis.readByte());
			if (point != null) {
				point.readData(dis);
			}
			return point;
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Pairs with readTypedPoint: type byte, name, coordinates.
	 */
	public final void writeTyped(DataOutputStream dout)
			throws IOException {
		dout.writeByte(this.getClassTypeID());
		this.writeData(dout);
	}

	/**
	 * Reads the writeVersioned layout, where the legacy fields follow the coordinates; writeTo
	 * places them before.
	 */
	static final MapPoint readLegacyPoint(DataInput dis,
			short version)
			throws IOException {
		MapPoint point = readTypedPoint(dis, version);
		if (point != null) {
			point.readLegacyFields(dis, version);
		}
		return point;
	}

	final void writeVersioned(DataOutputStream dout, short version)
			throws IOException {
		writeTyped(dout);
		writeLegacyFields(dout, version);
	}

	/**
	 * Only the name is matched, with null treated as "".
	 */
	public boolean matchesFilter(RabinKarpMatcher pm)
	{
		return pm.matchesString(nullToEmpty(this.name));
	}
}
