/*
 * Stand-in for the phone's device API: JSR-179 (Location API) Location.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 * Made by the stand-in LocationProvider from one NMEA sentence, which it carries as extra info.
 */
package javax.microedition.location;

public class Location
{
  /** The extra info type under which JSR-179 hands NMEA sentences. */
  static final String NMEA_TYPE = "application/X-jsr179-location-nmea";

  private final QualifiedCoordinates coordinates;
  private final float speed;
  private final float course;
  private final long timestamp;
  private final boolean valid;
  private final String nmea;

  /**
   * Unlike JSR-179, whose Location has only a protected no-argument constructor, this stub takes
   * every value here.
   */
  Location(QualifiedCoordinates coordinates, float speed, float course, long timestamp,
      boolean valid, String nmea)
  {
    this.coordinates = coordinates;
    this.speed = speed;
    this.course = course;
    this.timestamp = timestamp;
    this.valid = valid;
    this.nmea = nmea;
  }

  public boolean isValid()
  {
    return valid;
  }

  public QualifiedCoordinates getQualifiedCoordinates()
  {
    return coordinates;
  }

  /** Ground speed in metres per second, NaN if unknown. */
  public float getSpeed()
  {
    return speed;
  }

  /** Course in degrees from true north, NaN if unknown. */
  public float getCourse()
  {
    return course;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public String getExtraInfo(String mimeType)
  {
    return NMEA_TYPE.equals(mimeType) ? nmea : null;
  }
}
