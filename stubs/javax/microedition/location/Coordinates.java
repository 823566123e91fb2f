/*
 * Stand-in for the phone's device API: JSR-179 (Location API) Coordinates.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 */
package javax.microedition.location;

public class Coordinates
{
  private final double latitude;
  private final double longitude;
  private final float altitude;

  /**
   * Unlike JSR-179, which throws IllegalArgumentException for an out-of-range latitude or
   * longitude, this stub accepts any value.
   */
  public Coordinates(double latitude, double longitude, float altitude)
  {
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
  }

  public double getLatitude()
  {
    return latitude;
  }

  public double getLongitude()
  {
    return longitude;
  }

  public float getAltitude()
  {
    return altitude;
  }
}
