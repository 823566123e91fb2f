package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The NMEA sentences that the external-GPS job reads: checksum, header and the fields it takes out.
 */
public class NmeaParserTest {

    /**
     * Field numbers count the sentence name as field 0, and splitFields fills each buffer from the
     * field at the same array position: f[0] gets field 1 (the time), f[1] field 2 (the status)
     * and f[8] field 9 (the date).
     */
    private static final int[] RMC_FIELDS = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
    /**
     * Fields 6, 7 and 9 of GGA: fix quality, satellite count and altitude.
     */
    private static final int[] GGA_FIELDS = { 6, 7, 9 };

    /**
     * One fresh, empty buffer per requested field for splitFields to write into.
     */
    private static StringBuffer[] buffers(int n) {
        StringBuffer[] result = new StringBuffer[n];
        for (int i = 0; i < n; i++) {
            result[i] = new StringBuffer();
        }
        return result;
    }

    @Test
    public void rmcSentenceGivesPositionSpeedFixAndTime() {
        StringBuffer line = new StringBuffer(
                "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,150624,003.1,W*61");
        // A passing sentence loses its leading '$' and its '*' with the two checksum digits, as
        // the next assertion shows.
        assertTrue(NmeaParser.checkAndStripSentence(line));
        assertEquals("GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,150624,003.1,W", line.toString());

        StringBuffer[] f = buffers(RMC_FIELDS.length);
        assertTrue(new NmeaParser().splitFields(line.toString(), RMC_FIELDS, f));
        assertEquals("A", f[1].toString());          // fix valid
        assertEquals("4807.038", f[2].toString());   // 48 deg 07.038 min
        assertEquals("N", f[3].toString());
        assertEquals("01131.000", f[4].toString());  // 11 deg 31.000 min
        assertEquals("E", f[5].toString());
        assertEquals("022.4", f[6].toString());      // speed in knots
        assertEquals("084.4", f[7].toString());      // course

        // 2024-06-15 12:35:19 UTC
        assertEquals(1718454919000L, NmeaParser.parseTimestamp(f[0], f[8]));
    }

    @Test
    public void ggaSentenceGivesFixQualitySatellitesAndAltitude() {
        StringBuffer line = new StringBuffer(
                "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
        assertTrue(NmeaParser.checkAndStripSentence(line));
        StringBuffer[] f = buffers(GGA_FIELDS.length);
        assertTrue(new NmeaParser().splitFields(line.toString(), GGA_FIELDS, f));
        assertEquals("1", f[0].toString());
        assertEquals("08", f[1].toString());
        assertEquals("545.4", f[2].toString());
    }

    @Test
    public void badChecksumOrUnknownSentenceIsRejected() {
        // Only the last checksum digit differs from the accepted sentence.
        assertFalse(NmeaParser.checkAndStripSentence(new StringBuffer(
                "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,150624,003.1,W*62")));
        // The checksum is right, but the leading '$' is missing.
        assertFalse(NmeaParser.checkAndStripSentence(new StringBuffer(
                "GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,150624,003.1,W*61")));
        // A GSV sentence is refused as an unknown sentence.
        assertFalse(NmeaParser.checkAndStripSentence(new StringBuffer(
                "$GPGSV,1,1,00*79")));
    }

    @Test
    public void sentenceWithoutFixPassesButCarriesNoPosition() {
        // Status V means no valid fix. Empty fields still count, so the later fields keep their
        // positions and come back empty.
        StringBuffer rmc = new StringBuffer("$GPRMC,123520,V,,,,,,,150624,,*32");
        assertTrue(NmeaParser.checkAndStripSentence(rmc));
        StringBuffer[] f = buffers(RMC_FIELDS.length);
        assertTrue(new NmeaParser().splitFields(rmc.toString(), RMC_FIELDS, f));
        assertEquals("V", f[1].toString());
        assertEquals("", f[2].toString());
        assertEquals("", f[4].toString());
        assertEquals("", f[6].toString());

        // Fix quality 0 with empty position fields still passes the checksum and the split.
        StringBuffer gga = new StringBuffer("$GPGGA,123520,,,,,0,00,,,M,,M,,*61");
        assertTrue(NmeaParser.checkAndStripSentence(gga));
        StringBuffer[] g = buffers(GGA_FIELDS.length);
        assertTrue(new NmeaParser().splitFields(gga.toString(), GGA_FIELDS, g));
        assertEquals("0", g[0].toString());
        assertEquals("", g[2].toString());

        // no time in the sentence: no timestamp
        assertEquals(0L, NmeaParser.parseTimestamp(new StringBuffer(), new StringBuffer("150624")));
    }
}
