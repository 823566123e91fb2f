/*
 * Holds a mutable axis-aligned box in degrees, with x as longitude and y as latitude, as setPoint
 * and setAround show, plus the tests and conversions built on it. An empty box is marked by maxX <
 * minX, which setEmpty sets up and which the size, merge and intersection methods check first. set
 * always orders its arguments, so at worst it yields a zero-size box, never an empty one. Boxes
 * grow through expandToInclude and union, are tested with contains, intersects, containsBox and
 * segmentIntersects, and are measured in kilometres through DegreeLengths. readFrom and writeTo
 * pair up to store a box as center and half-extent values in twelve bytes.
 */
package unnamed;

public class BoundingBox {

    private double minX;
    private double maxX;
    private double minY;
    private double maxY;

    public BoundingBox() {
        clear();
    }

    public BoundingBox(int[] enc) {
        set(FixedPoint.toDouble(enc[0]), FixedPoint.toDouble(enc[1]),
                FixedPoint.toDouble(enc[2]), FixedPoint.toDouble(enc[3]));
    }

    public BoundingBox(double x1, double x2, double y1, double y2) {
        set(x1, x2, y1, y2);
    }

    /**
     * Copies all four bounds, so an empty source yields an empty copy.
     */
    public BoundingBox(BoundingBox env) {
        copyFrom(env);
    }

    public void clear() {
        setEmpty();
    }

    /**
     * Sorts each pair, so set(5, 2, 1, 3) gives minX 2, maxX 5, minY 1, maxY 3; equal values give
     * zero width rather than an empty box.
     */
    public void set(double x1, double x2, double y1, double y2) {
        if (x1 < x2) {
            minX = x1;
            maxX = x2;
        } else {
            minX = x2;
            maxX = x1;
        }
        if (y1 < y2) {
            minY = y1;
            maxY = y2;
        } else {
            minY = y2;
            maxY = y1;
        }
    }

    public void setPoint(GeoPoint p) {
        set(p.longitude, p.longitude, p.latitude, p.latitude);
    }

    public void copyFrom(BoundingBox env) {
        minX = env.minX;
        maxX = env.maxX;
        minY = env.minY;
        maxY = env.maxY;
    }

    /**
     * 0 and -1 make maxX < minX, the empty marker; with these bounds contains returns false for
     * every point, since no x is both >= 0 and <= -1.
     */
    public void setEmpty() {
        minX = 0;
        maxX = -1;
        minY = 0;
        maxY = -1;
    }

    public boolean isEmpty() {
        return (maxX < minX);
    }

    /**
     * Empty boxes report 0 instead of the negative difference their marker bounds would give.
     */
    public double getWidth() {
        if (isEmpty()) {
            return 0;
        }
        return maxX - minX;
    }

    public double getHeight() {
        if (isEmpty()) {
            return 0;
        }
        return maxY - minY;
    }

    public double getHeightKm() {
        return DegreeLengths.getKmPerDegreeLatitude() * getHeight();
    }

    /**
     * Scales by kilometres per degree of longitude at maxY, the box's top latitude, not its
     * middle.
     */
    public double getWidthKm() {
        return DegreeLengths.getKmPerDegreeLongitude(maxY) * getWidth();
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    /**
     * An empty box collapses onto the point; otherwise each bound moves outward only if the point
     * lies beyond it.
     */
    public void expandToInclude(double x, double y) {
        if (isEmpty()) {
            minX = x;
            maxX = x;
            minY = y;
            maxY = y;
        } else {

            if (x < minX) {
                minX = x;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (y < minY) {
                minY = y;
            }
            if (y > maxY) {
                maxY = y;
            }
        }
    }

    /**
     * Empty boxes are neutral: an empty other leaves this box unchanged, and an empty this box
     * takes a copy of other.
     */
    public void union(BoundingBox other) {
        if (other.isEmpty()) {
            return;
        }

        if (isEmpty()) {
            minX = other.getMinX();
            maxX = other.getMaxX();
            minY = other.getMinY();
            maxY = other.getMaxY();
        } else {
            if (other.minX < minX) {
                minX = other.minX;
            }
            if (other.maxX > maxX) {
                maxX = other.maxX;
            }
            if (other.minY < minY) {
                minY = other.minY;
            }
            if (other.maxY > maxY) {
                maxY = other.maxY;
            }
        }
    }

    /**
     * Edges count as inside.
     */
    public boolean contains(double x, double y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    /**
     * The boxes are disjoint exactly when one lies wholly beyond an edge of the other; touching
     * edges count as intersecting.
     */
    public boolean intersects(BoundingBox other) {
        if (isEmpty() || other.isEmpty()) {
            return false;
        }

        return !(other.getMinX() > maxX || other.getMaxX() < minX || other.getMinY() > maxY || other.getMaxY() < minY);
    }

    public boolean intersectsSegment(GeoPoint p1, GeoPoint p2) {
        return segmentIntersects(p1.longitude, p1.latitude, p2.longitude, p2.latitude);
    }

    /**
     * True when either endpoint is inside, or the segment crosses the left or right edge at a y
     * strictly between minY and maxY, or the bottom edge at an x strictly between minX and maxX.
     * For the box 0..10 by 0..10 and the segment (-5, 5) to (15, 5), neither endpoint is inside,
     * the crossing at minX 0 interpolates y 5, and 0 < 5 < 10 gives true.
     */
    public boolean segmentIntersects(double x1, double y1, double x2, double y2) {
        if (contains(x1, y1)) {
            return true;
        }
        if (contains(x2, y2)) {
            return true;
        }

        double y;
        // The strict comparisons require minX to lie strictly between x1 and x2, which also
        // guarantees x1 != x2, so interpolateY never divides by zero.
        if ((minX > x1 && minX < x2) || (minX < x1 && minX > x2)) {
            y = interpolateY(x1, y1, x2, y2, minX);
            if (minY < y && maxY > y) {
                return true;
            }
        }
        if ((maxX > x1 && maxX < x2) || (maxX < x1 && maxX > x2)) {
            y = interpolateY(x1, y1, x2, y2, maxX);
            if (minY < y && maxY > y) {
                return true;
            }
        }

        double x;
        if ((minY > y1 && minY < y2) || (minY < y1 && minY > y2)) {
            x = interpolateX(x1, y1, x2, y2, minY);
            if (minX < x && maxX > x) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear interpolation on the line through both points; callers ensure x2 differs from x1.
     */
    private double interpolateY(double x1, double y1, double x2, double y2, double x) {
        return (x - x1) * (y2 - y1) / (x2 - x1) + y1;
    }

    private double interpolateX(double x1, double y1, double x2, double y2, double y) {
        return (y - y1) * (x2 - x1) / (y2 - y1) + x1;
    }

    /**
     * fRadius is divided by kilometres per degree, so it is a distance in kilometres and the
     * half-sizes come out in degrees, with longitude scaled at centerLat. If
     * getKmPerDegreeLatitude returned 111, a radius of 11.1 would give a half-height of 0.1
     * degrees.
     */
    public void setAround(double centerLat, double centerLon, double fRadius) {
        final double fHalvedBoxWidth = fRadius / DegreeLengths.getKmPerDegreeLongitude(centerLat);
        final double fHalvedBoxHeight = fRadius / DegreeLengths.getKmPerDegreeLatitude();
        set(centerLon - fHalvedBoxWidth, centerLon + fHalvedBoxWidth, centerLat - fHalvedBoxHeight,
                centerLat + fHalvedBoxHeight);
    }

    /**
     * Returns false if either box is empty; shared edges still count as contained.
     */
    public boolean containsBox(BoundingBox other) {
        if (isEmpty() || other.isEmpty())
            return false;

        return other.getMinX() >= minX && other.getMaxX() <= maxX && other.getMinY() >= minY && other.getMaxY() <= maxY;
    }

    /**
     * Writes the midpoint into the caller's point; an empty box gives its marker midpoint, -0.5
     * for both coordinates.
     */
    public void toCenter(GeoPoint centerPoint) {
        centerPoint.latitude = (maxY + minY) / 2;
        centerPoint.longitude = (maxX + minX) / 2;
    }

    /**
     * All empty boxes compare equal whatever their stored bounds; non-empty boxes compare all four
     * bounds exactly.
     */
    public boolean equals(Object other) {
        if (!(other instanceof BoundingBox))
            return false;
        BoundingBox otherEnvelope = (BoundingBox) other;
        if (isEmpty()) {
            return otherEnvelope.isEmpty();
        }
        return maxX == otherEnvelope.getMaxX() && maxY == otherEnvelope.getMaxY() &&
                minX == otherEnvelope.getMinX() && minY == otherEnvelope.getMinY();
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Mixes the fixed-point form of each bound with the 17/37 scheme in long arithmetic and keeps
     * the low 32 bits.
     */
    public int hashCode() {
        long result = 17;
        result = 37 * result + FixedPoint.toFixed(minX);
        result = 37 * result + FixedPoint.toFixed(maxX);
        result = 37 * result + FixedPoint.toFixed(minY);
        result = 37 * result + FixedPoint.toFixed(maxY);
        return (int) result;
    }

    /**
     * Reads the box as center and half-extent, each stored as a 24-bit fixed-point value.
     */
    public int readFrom(final byte[] bb, int offset) {
        // Scales each stored integer by span / 0xFFFFFF and subtracts the offset writeTo added
        // (180, 90, 90, 45), undoing the encoding; the values sit at offsets 0, 3, 6 and 9, so
        // twelve bytes are consumed.
        final double fpCenterLon =
                (double) Utils.readMedium(bb, offset + 0) * 361. / 0xFFFFFF - 180.;

        final double fpCenterLat =
                (double) Utils.readMedium(bb, offset + 3) * 181. / 0xFFFFFF - 90.;

        final double fpDeltaLon2 =
                (double) Utils.readMedium(bb, offset + 6) * 181. / 0xFFFFFF - 90.;

        final double fpDeltaLat2 =
                (double) Utils.readMedium(bb, offset + 9) * 91. / 0xFFFFFF - 45.;

        minX = fpCenterLon - fpDeltaLon2;
        maxX = fpCenterLon + fpDeltaLon2;
        minY = fpCenterLat - fpDeltaLat2;
        maxY = fpCenterLat + fpDeltaLat2;
        return offset + 12;
    }

    public static int writeTo(final byte[] bb, int offset,
                              final double minx, final double maxx, final double miny, final double maxy) {
        // Shifts each quantity by an offset (center longitude +180, center latitude +90,
        // half-extents +90 and +45) and scales it by 0xFFFFFF; the quantize calls then divide by
        // the span (361, 181, 181, 91), so in-range inputs fit 0..0xFFFFFF. A center longitude of
        // 0 stores 180 * 0xFFFFFF / 361, about half the range.
        final long fpCenterLon =
                (long) (((minx + maxx) / 2. + 180.) * 0xFFFFFF);

        final long fpCenterLat =
                (long) (((miny + maxy) / 2. + 90.) * 0xFFFFFF);

        final long fpDeltaLon2 =
                (long) (((maxx - minx) / 2. + 90.) * 0xFFFFFF);

        final long fpDeltaLat2 =
                (long) (((maxy - miny) / 2. + 45.) * 0xFFFFFF);

        // Half-extents are rounded up so the stored box never shrinks
        offset = Utils.writeMedium(bb, offset, quantizeFloor(fpCenterLon, 361));
        offset = Utils.writeMedium(bb, offset, quantizeFloor(fpCenterLat, 181));
        offset = Utils.writeMedium(bb, offset, quantizeCeil(fpDeltaLon2, 181));
        offset = Utils.writeMedium(bb, offset, quantizeCeil(fpDeltaLat2, 91));
        return offset;
    }

    /**
     * Integer division truncates, which is a floor for the non-negative values writeTo produces.
     */
    private static int quantizeFloor(long num, int den) {
        return (int) (num / den);
    }

    /**
     * Adds one when there is a remainder: 10 over 3 gives 4, 9 over 3 gives 3.
     */
    private static int quantizeCeil(long num, int den) {
        return (int) (num / den + (num % den != 0 ? 1 : 0));
    }
}
