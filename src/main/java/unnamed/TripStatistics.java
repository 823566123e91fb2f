/*
 * Accumulates a trip's distance, moving and total time and maximum speed, and writes or reads them
 * as four longs in a fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Computes and stores statistics of a trip.
 *
 */
class TripStatistics {
    private double distance;

    private float maxSpeed;
    private long movingTime;
    private long totalTime;

    public void reset() {
        distance = 0;
        maxSpeed = 0;
        movingTime = 0;
        totalTime = 0;
    }

    public void addSegment(double distanceDelta, long deltaMillis, boolean duringStop) {
        this.distance += distanceDelta;
        // Stop time is counted only in the total, which is what getTime(true) returns.
        if (!duringStop) {
            this.movingTime += deltaMillis;
        }
        this.totalTime += deltaMillis;
    }

    public void updateMaxSpeed(float speed) {
        this.maxSpeed = Math.max(speed, this.maxSpeed);
    }

    public float getAverageSpeed(boolean includeStops) {
        long time = getTime(includeStops);
        // Zero time returns 0 rather than dividing; otherwise distance times 3600 over the chosen
        // time, e.g. 1000 over 60000 gives 60.
        return (float) (time > 0 ? distance * 3600 / time : 0);
    }

    public long getTime(boolean includeStops) {
        return includeStops ? totalTime : movingTime;
    }

    /**
     * read must consume the same order: distance and max speed as fixed-point longs, then moving
     * and total time.
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeLong(FixedPoint.toFixed(distance));
        dos.writeLong(FixedPoint.toFixed(maxSpeed));
        dos.writeLong(movingTime);
        dos.writeLong(totalTime);
    }

    public void read(DataInputStream dis) throws IOException {
        this.distance = FixedPoint.toDouble(dis.readLong());
        this.maxSpeed = (float) FixedPoint.toDouble(dis.readLong());
        this.movingTime = dis.readLong();
        this.totalTime = dis.readLong();
    }

    public double getDistance() {
        return distance;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }
}
