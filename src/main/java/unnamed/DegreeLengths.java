package unnamed;

/**
 * Geographical formulas.
 *
 */
public class DegreeLengths {

    public static final double getKmPerDegreeLatitude() {
        return 111.0635883412729;
    }

    public static final double getKmPerDegreeLongitude(final double latitude) {
        final double cosLat =
           Math.cos(latitude * (Math.PI / 180));
        final double cosSq = cosLat * cosLat;
        // This is a series in cos(latitude): at 0 degrees it gives 111.32 km, and at 90 degrees it
        // gives 0.
        return cosLat * (111.69393 + cosSq * (0.001888 * cosSq - 0.37636));
    }

}
