package unnamed;

/**
 * Inverse trigonometric functions, which CLDC 1.1's Math lacks (only sin, cos, tan and sqrt are there).
 */
public final class MathUtil {

    private static final double SQRT3 = 1.7320508075688772;

    /** tan(PI / 12): below it the series converges fast. */
    private static final double TAN_PI_12 = 0.2679491924311227;

    private MathUtil() {
    }

    /**
     * Arc tangent in radians, -PI/2..PI/2.
     */
    public static double atan(double x) {
        if (Double.isNaN(x)) {
            return Double.NaN;
        }
        if (x < 0) {
            return -atan(-x);
        }
        if (x > 1) {
            return Math.PI / 2 - atan(1 / x);
        }
        if (x > TAN_PI_12) {
            return Math.PI / 6 + atan((x * SQRT3 - 1) / (SQRT3 + x));
        }
        // x - x^3/3 + x^5/5 - ...
        final double x2 = x * x;
        double term = x;
        double sum = x;
        for (int n = 3; n < 60; n += 2) {
            term *= -x2;
            final double next = sum + term / n;
            if (next == sum) {
                break;
            }
            sum = next;
        }
        return sum;
    }

    /**
     * Angle of the point (x, y) in radians, -PI..PI.
     */
    public static double atan2(double y, double x) {
        if (x > 0) {
            return atan(y / x);
        }
        if (x < 0) {
            return y < 0 ? atan(y / x) - Math.PI : atan(y / x) + Math.PI;
        }
        if (y > 0) {
            return Math.PI / 2;
        }
        if (y < 0) {
            return -Math.PI / 2;
        }
        return 0;
    }

    /**
     * Arc sine in radians, -PI/2..PI/2; NaN outside -1..1.
     */
    public static double asin(double x) {
        if (x > 1 || x < -1) {
            return Double.NaN;
        }
        if (x == 1) {
            return Math.PI / 2;
        }
        if (x == -1) {
            return -Math.PI / 2;
        }
        return atan(x / Math.sqrt(1 - x * x));
    }

    /**
     * Arc cosine in radians, 0..PI; NaN outside -1..1.
     */
    public static double acos(double x) {
        return Math.PI / 2 - asin(x);
    }
}
