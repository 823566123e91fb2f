/*
 * Converts between doubles and fixed-point longs with 20 fractional bits, scaling by 1048576.
 */
package unnamed;

public final class FixedPoint {

    public static final double toDouble(final long fp) {
        return fp * 9.5367431640625e-7d; // 1 / 1048576
    }

    public static final long toFixed(final double d) {
        return (long) (d * 1048576d);
    }

}
