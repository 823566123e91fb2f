/*
 * Holds a quadrilateral as four (x, y) corners in one array and tests points and segments against
 * it using the sign of a 2D cross product per edge, walking edges 0→1→2→3→0. A negative value puts
 * the point on the outer side of that edge, so the tests rely on a corner winding where inside
 * points give non-negative values. writeTo fills the corners through a TiltedView, and
 * getTransformedCorners maps them through a Matrix2D.
 */
package unnamed;

public class Quad {
    /**
     * Layout x0, y0, x1, y1, x2, y2, x3, y3; all zero until writeTo fills it.
     */
    private final double[] corners;

    public Quad() {
        super();
        corners = new double[8];
    }

    public boolean isSegmentOutside(double x0, double y0, double x1, double y1) {
        double ln, ux, uy, vx, vy;

        vx = corners[0];     vy = corners[1];
        ux = corners[2] - vx; uy = corners[3] - vy;
        // Cross product of the edge vector u with the vector from the edge start to the point:
        // edge (0,0)→(1,0) and point (0.5, -1) give 0.5·0 − (−1)·1 = 1, so not outside this edge.
        ln = (x0-vx)*uy - (y0-vy)*ux;
        // A segment counts as outside only when both endpoints lie outside the same edge;
        // endpoints outside different edges fall through, so a false result does not prove the
        // segment meets the quad.
        if (ln < 0) {
            ln = (x1-vx)*uy - (y1-vy)*ux;
            if (ln < 0) return true;
        }

        vx = corners[2];     vy = corners[3];
        ux = corners[4] - vx; uy = corners[5] - vy;
        ln = (x0-vx)*uy - (y0-vy)*ux;
        if (ln < 0) {
            ln = (x1-vx)*uy - (y1-vy)*ux;
            if (ln < 0) return true;
        }

        vx = corners[4]; vy = corners[5];
        ux = corners[6] - vx; uy = corners[7] - vy;
        ln = (x0-vx)*uy - (y0-vy)*ux;
        if (ln < 0) {
            ln = (x1-vx)*uy - (y1-vy)*ux;
            if (ln < 0) return true;
        }

        vx = corners[6];     vy = corners[7];
        ux = corners[0] - vx; uy = corners[1] - vy;
        ln = (x0-vx)*uy - (y0-vy)*ux;
        if (ln < 0) {
            ln = (x1-vx)*uy - (y1-vy)*ux;
            if (ln < 0) return true;
        }

        return false;
    }

    public boolean isPointOutside(double x0, double y0) {
        double ln, ux, uy, vx, vy;

        vx = corners[0];     vy = corners[1];
        ux = corners[2] - vx; uy = corners[3] - vy;
        ln = (x0-vx)*uy - (y0-vy)*ux;
        // Points exactly on an edge give 0 and count as inside.
        if (ln < 0) return true;

        vx = corners[2];     vy = corners[3];
        ux = corners[4] - vx; uy = corners[5] - vy;
        ln = (x0-vx)*uy - (y0-vy)*ux;
        if (ln < 0) return true;

        vx = corners[4]; vy = corners[5];
        ux = corners[6] - vx; uy = corners[7] - vy;
        ln = (x0-vx)*uy - (y0-vy)*ux;
        if (ln < 0) return true;

        vx = corners[6];     vy = corners[7];
        ux = corners[0] - vx; uy = corners[1] - vy;
        ln = (x0-vx)*uy - (y0-vy)*ux;
        if (ln < 0) return true;

        return false;
    }

    public void writeTo(TiltedView target, int[] indexes) {
        // indexes holds pairs (a, b), and the loop passes the even position i with each pair, so
        // two pairs give calls with i = 0 and i = 2.
        for (int i = 0; i < indexes.length; i += 2) {
            target.inverseProjectInto(i, indexes[i], indexes[i + 1], corners);
        }
    }

    public double[] getTransformedCorners(Matrix2D holder) {
        // The result goes to a new array of the same length, which is returned.
        double[] matrix = new double[corners.length];
        holder.transform(corners, matrix);
        return matrix;
    }
}
