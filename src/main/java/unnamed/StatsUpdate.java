package unnamed;

/**
 * Hands the traffic figures read by a {@link TrafficStatsTask} to its {@link DataUsage} model, on the UI thread.
 */
class StatsUpdate implements Runnable {
  private final TrafficStatsTask task;
  private final long currentIn;
  private final long currentOut;
  private final long averageIn;
  private final long averageOut;
  private final long totalIn;
  private final long totalOut;

  StatsUpdate(TrafficStatsTask task, long currentIn, long currentOut, long averageIn, long averageOut, long totalIn,
      long totalOut) {
    this.task = task;
    this.currentIn = currentIn;
    this.currentOut = currentOut;
    this.averageIn = averageIn;
    this.averageOut = averageOut;
    this.totalIn = totalIn;
    this.totalOut = totalOut;
  }

  public void run() {
    TrafficStatsTask.getStats(task).update(currentIn, currentOut, averageIn, averageOut, totalIn, totalOut);
  }
}
