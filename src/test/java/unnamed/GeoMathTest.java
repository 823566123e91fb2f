package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Distances and bearings of GeoMath between points whose distance is known.
 */
public class GeoMathTest {

    @Test
    public void oneDegreeAlongAMeridianIsAbout111Km() {
        GeoPoint a = new GeoPoint(52.0, 21.0);
        GeoPoint b = new GeoPoint(53.0, 21.0);
        // distance is in kilometres, and one degree of latitude is about 111.2 km.
        assertEquals(111.2, GeoMath.distance(a, b), 0.5);
    }

    @Test
    public void warsawToKrakowIsAbout252Km() {
        // Warsaw (52.2297 N, 21.0122 E) to Krakow (50.0647 N, 19.9450 E): 252 km great-circle
        assertEquals(252.0, GeoMath.distanceKm(52.2297, 21.0122, 50.0647, 19.9450), 3.0);
    }

    @Test
    public void bearingDueEastAndDueNorth() {
        GeoPoint origin = new GeoPoint(0.0, 0.0);
        // The bearing is in radians from north, so due east is π/2.
        assertEquals(Math.PI / 2, GeoMath.bearing(origin, new GeoPoint(0.0, 1.0)), 1e-6);
        assertEquals(0.0, GeoMath.bearing(origin, new GeoPoint(1.0, 0.0)), 1e-6);
    }

    @Test
    public void positionsWithinThirteenMetresAreNearby() {
        // 0.0001 deg latitude is about 11 m
        assertTrue(NmeaParser.isNearby(52.0, 21.0, 52.0001, 21.0));
        // 0.001 degrees of latitude is about 111 m, which is too far to count as nearby.
        assertFalse(NmeaParser.isNearby(52.0, 21.0, 52.001, 21.0));
        // A NaN position counts as nearby.
        assertTrue(NmeaParser.isNearby(52.0, 21.0, Double.NaN, Double.NaN));
    }
}
