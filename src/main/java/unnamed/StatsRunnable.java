package unnamed;

/**
 * Hands the odometer figures read by a {@link TripSummaryUpdater} to its {@link TripStatsModel} model, on the UI thread.
 */
class StatsRunnable implements Runnable {
  private final TripSummaryUpdater updater;
  private final double totalDistance;
  private final double userDistance;
  private final float currentSpeed;
  private final float averageSpeed;
  private final float topSpeed;
  private final long totalTime;

  StatsRunnable(TripSummaryUpdater updater, double totalDistance, double userDistance, float currentSpeed,
      float averageSpeed, float topSpeed, long totalTime) {
    this.updater = updater;
    this.totalDistance = totalDistance;
    this.userDistance = userDistance;
    this.currentSpeed = currentSpeed;
    this.averageSpeed = averageSpeed;
    this.topSpeed = topSpeed;
    this.totalTime = totalTime;
  }

  /**
   * The figures are fixed when this is built, so the model gets the values of one reading even if
   * the updater reads again before this runs.
   */
  public void run() {
    TripSummaryUpdater.getStats(updater).update(totalDistance, userDistance, currentSpeed, averageSpeed, topSpeed,
        totalTime);
  }
}
