/*
 * Stand-in for the phone's device API: JSR-179 (Location API) Criteria.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 * The stand-in provider (LocationProvider) meets any criteria, so the values are only kept.
 */
package javax.microedition.location;

public class Criteria
{
  public static final int NO_REQUIREMENT = 0;

  private int horizontalAccuracy = NO_REQUIREMENT;
  private int verticalAccuracy = NO_REQUIREMENT;
  private int powerConsumption = NO_REQUIREMENT;
  private int responseTime = NO_REQUIREMENT;
  private boolean costAllowed = true;
  private boolean speedAndCourseRequired;
  private boolean altitudeRequired;
  private boolean addressInfoRequired;

  public void setHorizontalAccuracy(int accuracy)
  {
    horizontalAccuracy = accuracy;
  }

  public void setVerticalAccuracy(int accuracy)
  {
    verticalAccuracy = accuracy;
  }

  public void setPreferredPowerConsumption(int level)
  {
    powerConsumption = level;
  }

  public void setPreferredResponseTime(int time)
  {
    responseTime = time;
  }

  public void setCostAllowed(boolean costAllowed)
  {
    this.costAllowed = costAllowed;
  }

  public void setSpeedAndCourseRequired(boolean required)
  {
    speedAndCourseRequired = required;
  }

  public void setAltitudeRequired(boolean required)
  {
    altitudeRequired = required;
  }

  public void setAddressInfoRequired(boolean required)
  {
    addressInfoRequired = required;
  }
}
