package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Measures distance in a moving object.
 */
public class Odometer extends PersistentObject implements RouteEventListener {
    /**
     * Ten minutes in milliseconds; a longer gap between updates counts as a stop.
     */
    private static final int MAX_STOP_TIME = 600000;

    /**
     * The moment of the first update.
     */
    private final long startTime;

    /**
     * The moment of the last update.
     */
    private long lastTime;

    /**
     * Distance from the beginning.
     */
    private double distance;

    /**
     * Current speed.
     */
    private float speed;

    /**
     * Track statistics, cleared by {@link #resetTrack}.
     */
    private final TripStatistics totalStats;

    /**
     * Statistics cleared by {@link #resetStats}.
     */
    private final TripStatistics movingStats;

    /**
     * Locker for statistics.
     */
    private final Object lock = new Object();

    /**
     * Current speed smoothed through a moving window.
     */
    private final SpeedEstimator speedSmoother = new SpeedEstimator(600);

    /**
     * Speed averaged through a short window.
     */
    private final SpeedEstimator shortSpeedAverage = new SpeedEstimator(5);

    /**
     * Creates a new defaultOdometer and starts measurements.
     *
     * @param frg file system used for storage
     */
    public Odometer(AbstractFileStore frg) {
        super("nx.odometer", frg);
        startTime = System.currentTimeMillis();
        totalStats = new TripStatistics();
        movingStats = new TripStatistics();
    }

    /**
     * Saves the data, ignoring any failure.
     */
    public void onTick() {
        // Any exception, including a failed save, is swallowed so a periodic tick never throws.
        try {
            save();
        } catch(Exception e) {
            // ignore
        }
    }

    /**
     * Both statistics receive every segment; only their reset methods set them apart.
     */
    private void accumulate(double distanceDelta, long deltaMillis, boolean duringStop) {
        synchronized(lock) {
            distance += distanceDelta;
            totalStats.addSegment(distanceDelta, deltaMillis, duringStop);
            movingStats.addSegment(distanceDelta, deltaMillis, duringStop);
        }
    }

    /**
     * Updates current speed and high speed.
     */
    private void setSpeed(float speed) {
        synchronized(lock) {
            this.speed = speed;
            // A NaN speed is stored as current but never raises the maxima.
            if(!Float.isNaN(speed)) {
                totalStats.updateMaxSpeed(speed);
                movingStats.updateMaxSpeed(speed);
            }
        }
    }

    /**
     * Updates current distance and time.
     */
    public final void onPointSelected(boolean isNew, GeoPoint position, float course, float speed, GpsReceiver source) {
        long now = System.currentTimeMillis();
        // The source's current distance is added whole on each update.
        double currentDistance = source.getCurrentDistance();
        long deltaMillis;
        if (lastTime != 0) {
            deltaMillis = now - lastTime;
            accumulate(currentDistance, deltaMillis, deltaMillis > MAX_STOP_TIME);
        } else {
            // The first update is measured from construction and always counted as a stop.
            deltaMillis = now - startTime;
            accumulate(currentDistance, deltaMillis, true);
        }
        this.lastTime = now;
        setSpeed(speed);

        //  Store and update smoothed speed.
        speedSmoother.addSample(deltaMillis, currentDistance);
        // The smoothers sit outside the lock and get the same delta and distance as the
        // statistics.
        shortSpeedAverage.addSample(deltaMillis, currentDistance);        
    }

    public void onIndexSelected(int eventCode, GpsReceiver source) {
        switch(eventCode) {
            // Event codes 4 and 5 zero the current speed; other codes are ignored.
            case 4:
            case 5:
                setSpeed(0);
                break;
        }
    }

    public void onNameSelected(String data, GpsReceiver source) {
        // no action
    }

    /**
     * Returns current traveled distance.
     */
    public double getDistance() {
        synchronized(lock) {
            return distance;
        }
    }

    /**
     * Returns current speed.
     */
    public float getSpeed() {
        synchronized(lock) {
            return speed;
        }
    }

    /**
     * Returns the distance of the track statistics.
     */
    public double getTrackDistance() {
        synchronized(lock) {
            return totalStats.getDistance();
        }
    }

    /**
     * Returns the maximum speed of the track statistics.
     */
    public float getTrackAverageSpeed() {
        synchronized(lock) {
            return totalStats.getMaxSpeed();
        }
    }

    /**
     * Returns the whole time for trip.
     */
    public long getTrackTime(boolean includeStops) {
        synchronized(lock) {
            return totalStats.getTime(includeStops);
        }
    }

    /**
     * Returns the average speed of the track statistics.
     */
    public float getAverageSpeed(boolean includeStops) {
        synchronized(lock) {
            return totalStats.getAverageSpeed(includeStops);
        }
    }

    /**
     * Returns the current average speed since last call of {@link #resetStats}.
     */
    public float getMovingAverageSpeed(boolean includeStops) {
        synchronized(lock) {
            return movingStats.getAverageSpeed(includeStops);
        }
    }

    /**
     * Returns the current speed smoothed through a moving window.
     */
    public float getSmoothedSpeed() {
        return speedSmoother.getSpeed();
    }

    /**
     * Returns the speed averaged through a short window.
     */
    public float getShortSpeed() {
        return shortSpeedAverage.getSpeed();
    }

    public void resetTrack() {
        synchronized(lock) {
            totalStats.reset();
            try {
                // Saving under the lock keeps stored data consistent with the reset; Java monitors
                // are reentrant, so writeData can take the lock again.
                save();
            } catch(WrappedIOException e) {
            }
        }
    }

    public void resetStats() {
        synchronized(lock) {
            movingStats.reset();
            // Saves through onTick, so a failed save is silently dropped.
            onTick();
        }
    }

    public void readData(DataInputStream dis) throws IOException {
        synchronized(lock) {
            // Field order must match writeData: fixed-point distance, then track, then moving
            // statistics.
            distance = FixedPoint.toDouble(dis.readLong());
            totalStats.read(dis);
            movingStats.read(dis);
        }
    }

    public void writeData(DataOutputStream dos) throws IOException {
        synchronized(lock) {
            dos.writeLong(FixedPoint.toFixed(distance));
            totalStats.write(dos);
            movingStats.write(dos);
        }
    }

    protected short getVersion() {
        return 1;
    }

    public void reset() {
        // The file is deleted before the fields are cleared, outside the lock.
        fileSystem.delete("nx.odometer");
        synchronized(lock) {
            distance = 0;
            totalStats.reset();
            movingStats.reset();
        }
    }

    public void onDataReady(PlaceInfo location) {
        // no action
    }

    public String toString() {
        return super.toString();
    }

}
