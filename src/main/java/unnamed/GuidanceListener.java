/*
 * Callback interface for route guidance: takes path, coordinates, speed, distances and GPS flags
 * via update or setValues, map bounds, and start, stop, finish, reset signals.
 */
package unnamed;

public interface GuidanceListener {

    void update(VariantValue[] path, double[] coords, float speed,
                double distanceToDestination, double lastDistance, boolean snapToRoadEnabled,
                boolean gpsEnabled, boolean formatDestination, double gpsHSpeed);

    void setValues(double[] coords, float speed, VariantValue[] path);

    void reset();

    void setBounds(GeoPoint topLeft, GeoPoint bottomRight);

    void start();

    void stop();

    void finish();

}
