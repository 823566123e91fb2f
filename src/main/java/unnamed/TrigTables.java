package unnamed;

/**
 * Whole-degree angles with tabled sine/cosine, for the pixel offsets of thick lines: the offset
 * (sinScaled(a, h), cosScaled(a, h)) of angle(dx, dy) is the direction (dy, dx) scaled to h, so that
 * (-x, y) is perpendicular to the line (dx, dy).
 */
public final class TrigTables {

    private static final int[] SIN = new int[360];

    /** Fixed point of the table values. */
    private static final int ONE = 1 << 16;

    static {
        for (int i = 0; i < 360; i++) {
            SIN[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * ONE + 0.5);
        }
    }

    private TrigTables() {
    }

    /** The angle of the vector (dx, dy) from the x axis, in whole degrees 0..359. */
    public static int angle(int dx, int dy) {
        int a = (int) Math.floor(Math.toDegrees(MathUtil.atan2(dy, dx)) + 0.5);
        return (a % 360 + 360) % 360;
    }

    public static int sinScaled(int angle, int radius) {
        return scale(SIN[(angle % 360 + 360) % 360], radius);
    }

    public static int cosScaled(int angle, int radius) {
        return scale(SIN[((angle + 90) % 360 + 360) % 360], radius);
    }

    private static int scale(int value, int radius) {
        long v = (long) value * radius;
        return (int) (v >= 0 ? (v + ONE / 2) >> 16 : -((-v + ONE / 2) >> 16));
    }
}
