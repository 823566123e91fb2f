package unnamed;

/**
 * Provides observable trip stats.
 * 
 * 
 */
public class TripStatsModel extends ObservableModel
{
	private double totalDistance;

	private double userDistance;

	private float currentSpeed;

	private float averageSpeed;

	private float topSpeed;

	private long totalTime;

	/**
	 * Gets total trip distance traveled
	 * 
	 * @return the total distance traveled
	 */
	public double getTotalDistance()
	{
		return totalDistance;
	}

	/**
	 * Gets user distance traveled
	 *
	 * @return the user distance traveled
	 */
	public double getUserDistance()
	{
		return userDistance;
	}

	/**
	 * Gets current user speed
	 * 
	 * @return the current speed
	 */
	public float getCurrentSpeed()
	{
		return currentSpeed;
	}

	/**
	 * Gets average speed of user
	 * 
	 * @return the average speed
	 */
	public float getAverageSpeed()
	{
		return averageSpeed;
	}

	/**
	 * Gets max speed user ever reached
	 * 
	 * @return the top speed
	 */
	public float getTopSpeed()
	{
		return topSpeed;
	}

	/**
	 * Gets total time elapsed
	 * 
	 * @return the total time
	 */
	public long getTotalTime()
	{
		return totalTime;
	}

	/**
	 * Updates navigation speed and distance, notifying listeners on change
	 * 
	 * @param totalDistance
	 * @param userDistance
	 * @param currentSpeed
	 * @param averageSpeed
	 * @param topSpeed
	 * @param totalTime
	 */
    public void update(final double totalDistance,
                       final double userDistance,
                       final float currentSpeed,
                       final float averageSpeed,
                       final float topSpeed,
                       final long totalTime)
    {
        // Each figure is compared on its own, so listeners are told at most once per call, and
        // only when some figure differs.
        boolean changed = false;

        if (this.totalDistance != totalDistance)
		{
            this.totalDistance = totalDistance;
			changed = true;
		}
        if (this.userDistance != userDistance)
		{
            this.userDistance = userDistance;
			changed = true;
		}
        // Float comparison is exact, so any difference in a speed notifies. A NaN never equals
        // itself, so a NaN figure counts as a change on every call.
        if (this.currentSpeed != currentSpeed)
		{
            this.currentSpeed = currentSpeed;
			changed = true;
		}
        if (this.averageSpeed != averageSpeed)
		{
            this.averageSpeed = averageSpeed;
			changed = true;
		}
        if (this.topSpeed != topSpeed)
		{
            this.topSpeed = topSpeed;
			changed = true;
		}
        if (this.totalTime != totalTime)
		{
            this.totalTime = totalTime;
			changed = true;
		}

        // When every figure equals the one held, no listener is called.
        if (changed)
		{
			notifyListeners();
		}
	}
}
