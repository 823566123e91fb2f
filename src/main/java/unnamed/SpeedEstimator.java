/*
 * Keeps a moving window of the last capacity time and distance samples in circular arrays with
 * running totals, so the average speed is read without summing the window.
 */
package unnamed;

public class SpeedEstimator
{
    private double[] distances;
    private long[] times;
    private final int capacity;
    private int nextIndex;
    private int count;
    private double totalDistance;
    private long totalTime;
    private long lastTimeDelta;

    public SpeedEstimator(int capacity)
    {
        // Capacity is raised to at least 1 so the modulo and arrays stay valid.
        this.capacity = Math.max(1, capacity);
        this.distances = new double[this.capacity];
        this.times = new long[this.capacity];
    }

    /** Returns the average speed over the stored samples, at least 1. */
    public synchronized float getSpeed()
    {
        // Speed is distance*1000/milliseconds, e.g. 500 over 20000 ms gives 25; with no time
        // recorded it returns 12, and any result is raised to at least 1.
        return (float)Math.max(1d,
            this.totalTime == 0l
                ? 12d
                : this.totalDistance * 1000d / (double)this.totalTime);
    }

    public synchronized void addSample(long timeDeltaMillis, double distance)
    {
        // Zero time deltas are ignored so they cannot add distance without time.
        if (timeDeltaMillis != 0l)
        {
            if (this.count == this.capacity)
            {
                // When full, the oldest sample sits at nextIndex and is subtracted from the totals
                // before being overwritten.
                this.totalDistance -= this.distances[this.nextIndex];
                this.totalTime -= this.times[this.nextIndex];
            }
            else
            {
                ++this.count;
            }
            this.totalDistance += distance;
            this.totalTime += timeDeltaMillis;
            this.distances[this.nextIndex] = distance;
            this.times[this.nextIndex] = timeDeltaMillis;
            this.nextIndex = ++this.nextIndex % this.capacity;
            this.lastTimeDelta = timeDeltaMillis;
        }
    }
}
