/*
 * Declares the queries a position source answers: current distance, location into a
 * caller-supplied point, course, visible satellite count, recent data and last diagnostic line.
 */
package unnamed;

public interface GpsReceiver
{
    public abstract double getCurrentDistance();

    public abstract boolean getCurrentLocation(GeoPoint gps);

    public abstract float getCourse();

    public abstract short getVisibleSatellitesNr();

    public abstract PositionState getRecentData();

    public abstract String getLastDiagnosticLine();
}
