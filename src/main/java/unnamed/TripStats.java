package unnamed;

/**
 * The figures that the navigation panel's info bar shows during guidance:
 * current and average speed, distance to the end and to the next point,
 * and the time left.
 */
public class TripStats
{
  private float currentSpeed = Float.NaN;
  private float averageSpeed = Float.NaN;
  private double distanceToEnd = Double.NaN;
  private double distanceToNext = Double.NaN;
  private int timeLeft;

  public void setSpeeds(float currentSpeed, float averageSpeed)
  {
    this.currentSpeed = currentSpeed;
    this.averageSpeed = averageSpeed;
  }

  public void setDistanceToEnd(double distanceToEnd)
  {
    this.distanceToEnd = distanceToEnd;
  }

  public void setTimeLeft(int timeLeft)
  {
    this.timeLeft = timeLeft;
  }

  public void reset()
  {
    currentSpeed = Float.NaN;
    averageSpeed = Float.NaN;
    distanceToEnd = Double.NaN;
    distanceToNext = Double.NaN;
    timeLeft = 0;
  }

  public float getCurrentSpeed()
  {
    return currentSpeed;
  }

  public float getAverageSpeed()
  {
    return averageSpeed;
  }

  public double getDistanceToEnd()
  {
    return distanceToEnd;
  }

  public double getDistanceToNext()
  {
    return distanceToNext;
  }

  public int getTimeLeft()
  {
    return timeLeft;
  }
}
