package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The trip computer (Options > Advanced > trip info) shows the distance and the average speeds that
 * Odometer keeps in TripStatistics. A made-up drive of GPS fixes is fed in the way Odometer does it:
 * each step adds the distance between two fixes (GeoMath.distance in km, times 1000, as GpsFacade
 * computes it) and the time between them, a step longer than Odometer's 10 minutes counting as a stop.
 */
public class TripStatisticsTest {

    /** Odometer.MAX_STOP_TIME: a longer gap between fixes is a stop. */
    private static final long MAX_STOP_TIME = 600000;

    @Test
    public void distanceAndAverageSpeedsOfADriveWithAStop() {
        // latitude, longitude, time in seconds: north along a meridian, 0.001 degree (111.25 m) each 10 s,
        // then 15 minutes standing still, then one more step
        double[][] drive = {
            {52.000, 21.0, 0},
            {52.001, 21.0, 10},
            {52.002, 21.0, 20},
            {52.003, 21.0, 30},
            {52.003, 21.0, 930},
            {52.004, 21.0, 940},
        };

        TripStatistics stats = new TripStatistics();
        for (int i = 1; i < drive.length; i++) {
            GeoPoint from = new GeoPoint(drive[i - 1][0], drive[i - 1][1]);
            GeoPoint to = new GeoPoint(drive[i][0], drive[i][1]);
            double meters = GeoMath.distance(from, to) * 1000.0;
            // The step's seconds in milliseconds. The 930 s fix gives 930 - 30 = 900 s = 900000
            // ms.
            long millis = (long) ((drive[i][2] - drive[i - 1][2]) * 1000);
            // Only a step longer than MAX_STOP_TIME counts as a stop; exactly 600000 ms does not.
            // Here that is only the 900000 ms step.
            stats.addSegment(meters, millis, millis > MAX_STOP_TIME);
        }

        // 4 steps of 0.001 degree of latitude, 111.25 m each
        double meters = 4 * 111.251;
        // 4 × 111.251 = 445.004 m; the stop step covers no distance.
        assertEquals(meters, stats.getDistance(), 0.01);
        // Without stops, the time is four 10 s steps = 40000 ms; with the 900 s stop it is 940000
        // ms.
        assertEquals(40000L, stats.getTime(false));
        assertEquals(940000L, stats.getTime(true));
        // km/h: 445 m in 40 s moving = 40.05 km/h; over the whole 940 s = 1.70 km/h
        assertEquals(meters / 40.0 * 3.6, stats.getAverageSpeed(false), 0.001);
        assertEquals(meters / 940.0 * 3.6, stats.getAverageSpeed(true), 0.001);
        assertEquals(40.05, stats.getAverageSpeed(false), 0.01);
    }

    /** Options > Fuel consumption shows its figures with one decimal (FloatField, Utils.formatFloat). */
    @Test
    public void figureThatRoundsUpCarriesIntoTheWholeNumber() {
        // Rounding 6.95 to one decimal carries into the units, giving "7.0". A negative value
        // keeps its sign: -1.24 gives "-1.2".
        assertEquals("7.0", Utils.formatFloat(6.95f, 1));
        assertEquals("-1.2", Utils.formatFloat(-1.24f, 1));
    }
}
