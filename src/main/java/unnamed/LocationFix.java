/*
 * Holds one location sample: two timestamps plus longitude and latitude as ints. The GeoPoint
 * constructor passes each coordinate through FixedPoint.toFixed, then casts it to int, which keeps
 * only the low 32 bits.
 */
package unnamed;

public class LocationFix {
    final long timestamp;
    final long timestampUTC;
    final int longitude;
    final int latitude;

    public LocationFix(long timestamp,
                       long timestampUTC,
                       int longitude,
                       int latitude) {
        this.timestamp = timestamp;
        this.timestampUTC = timestampUTC;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public LocationFix(long timestamp,
                       long timestampUTC,
                       GeoPoint position) {
        this(timestamp,
                timestampUTC,
                (int) FixedPoint.toFixed(position.longitude),
                (int) FixedPoint.toFixed(position.latitude));
    }
}
