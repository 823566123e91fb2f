/*
 * Converts a precision into degrees by dividing it by 1000 and by kilometres per degree, once for
 * latitude and on each call for longitude.
 */
package unnamed;

public abstract class PrecisionScale {

    private final float precision;
    private final double scaledPrecision;

    protected PrecisionScale(float precision) {
        this.precision = precision;
        this.scaledPrecision = precision / (1000.0 * DegreeLengths.getKmPerDegreeLatitude());
    }

    /**
     * Nonzero values move one step out (3 to 4, -3 to -4), and multiplied by scaledPrecision they
     * give the latitude used; zero stays zero.
     */
    protected final double scaleValue(long value) {
        // move the value one step away from zero
        if (value > 0) {
            value++;
        } else if (value < 0) {
            value--;
        }

        return precision / (1000.0 * DegreeLengths.getKmPerDegreeLongitude(value * scaledPrecision));
    }

    protected final double getScaledPrecision() {
        return scaledPrecision;
    }

}
