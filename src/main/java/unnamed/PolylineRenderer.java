package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A class for rendering a scaled, rotated and translated polygon
 * on a map screen, filled and/or with a border.
 */
public class PolylineRenderer {

    /**
     * Coordinates of a predefined shape, as x, y pairs.
     */
    public static final double[] coefficientsA = {
        0, -0.5, 0.375, 1.0 / 6, 0.125, 0.125, 0.125, 0.5,
        -0.125, 0.5, -0.125, 0.125, -0.375, 1.0 / 6
    };

    /**
     * Coordinates of another predefined shape, as x, y pairs.
     */
    public static final double[] coefficientsB = {
        0, 0, 0, -0.5,
        -0.112257, -0.1545085, -0.4755283, -0.1545085, -0.1816356,
        0.059017, -0.2938926, 0.4045085, 0,
        0.190983, 0.2938926,
        0.4045085, 0.1816356, 0.059017,
        0.4755283, -0.1545085, 0.112257, -0.1545085, 0, -0.5
    };

    /** The flags. */
    private final int flags;

    /** The width factor. */
    private float width;

    /** The height factor. */
    private float height;

    /** Stated angle. */
    private double angle;

    /** The translation. */
    private float offsetX, offsetY;

    /** The source coordinates. */
    private final double[] coords;

    /** The coordinates rendered on the screen. */
    private final float[] screenCoords;

    /** Flags whether the coordinates need regeneration. */
    private boolean dirty;

    /** The fill color. */
    private int fillColor;

    /** The border color. */
    private int borderColor;

    /** The border width. */
    private int borderWidth;

    /** The diagonal of the icon. */
    private final int diagonal;

    /**
     * Create a polygon renderer.
     *
     * @param width the horizontal scale
     * @param height the vertical scale
     * @param sourceCoordinates the coordinates as x, y pairs
     * @param flags the rendering flags.
     * @param borderWidth the width of the border to draw.
     */
    public PolylineRenderer(final float width,
                            final float height,
                            final double[] sourceCoordinates,
                            final int flags,
                            final int borderWidth) {
        super();
        this.width = width;
        this.height = height;
        this.coords = sourceCoordinates;
        this.flags = flags;
        // The diagonal is rounded to the nearest int, e.g. width 3 and height 4 give 5.
        diagonal = (int)(0.5 + Math.sqrt(width * width + height * height));

        // One screen value per source value, so the source must hold x, y pairs. The source array
        // is kept by reference, not copied.
        screenCoords = new float[sourceCoordinates.length];
        this.borderWidth = borderWidth;
    }

    /**
     * Paint the icon on the screen.
     *
     */
    public boolean paint(final Graphics graphics,
                         final BaseView view) {
        // Bit 0: border, bit 1: fill, bit 2: open outline
        if ((flags & 3) == 0) {
            // Nothing is drawn unless the border or fill bit is set; bit 2 alone draws nothing.
            return false;
        }

        boolean elementsPainted = false;
        // dirty starts false, so screenCoords stay zero until setAngle or setOffset changes a
        // value. Width and height never mark the coordinates stale.
        if (dirty) {
            new Matrix2D().
                    scale(this.width, height).
                    rotate(angle).
                    translate(offsetX, offsetY).
                    transform(coords, screenCoords);

            dirty = false;
        }

        int previousColor = graphics.getColor();
        int length = coords.length / 2;
        // Point 0 is the fan centre and the outline start. An empty coordinate array fails here.
        float x0 = screenCoords[0];
        float y0 = screenCoords[1];

        if ((flags & 2) != 0) {
            graphics.setColor(fillColor);

            // Fill the polygon as a fan of triangles
            for (int i = 2; i < length; i++) {
                // Triangle i uses points 0, i-1 and i. For example, 4 points give (0,1,2) and
                // (0,2,3). offs 2*i-2 is the x of point i-1.
                int offs = 2 * i - 2;
                float x1 = screenCoords[offs++];
                float y1 = screenCoords[offs++];
                float x2 = screenCoords[offs++];
                float y2 = screenCoords[offs];

                elementsPainted |= view.drawTriangle(graphics, x0, y0, x1, y1, x2, y2);
            }
        }

        if ((flags & 1) != 0) {
            graphics.setColor(borderColor);

            // Render the lines
            for (int i = 2; i < length; i++) {
                // Draws the edges from point i-1 to point i for i from 2, i.e. 1-2 up to
                // (n-2)-(n-1). The 0-1 edge and the closing edge are added below.
                int offs = 2 * i - 2;
                float x1 = screenCoords[offs++];
                float y1 = screenCoords[offs++];
                float x2 = screenCoords[offs++];
                float y2 = screenCoords[offs];

                elementsPainted |= paintSegment(graphics, view, x1, y1, x2, y2, borderWidth);
            }

            // With bit 2 set, the outline stays open, and neither the 0-1 edge nor the closing
            // edge is drawn.
            if (((flags & 4) == 0) && (length > 1)) {
                // Draw the first and the closing lines
                elementsPainted |=
                        paintSegment(graphics, view, x0, y0, screenCoords[2], screenCoords[3], borderWidth);
                elementsPainted |=
                        paintSegment(graphics, view,
                                     screenCoords[2 * length - 2], screenCoords[2 * length - 1],
                                     x0, y0, borderWidth);
            }
        }

        // Restores the caller's color so later drawing is unaffected.
        graphics.setColor(previousColor);
        return elementsPainted;
    }

    /**
     * Paint a line segment from (x1, y1) to (x2, y2) of the specified width.
     * Both sides of the line are at the same distance from the center.
     */
    private boolean paintSegment(final Graphics graphics,
                                 final BaseView view,
                                 final float x1,
                                 final float y1,
                                 final float x2,
                                 final float y2,
                                 final float fThickness) {
        int width = (int)(x2 - x1);
        int height = (int)(y2 - y1);
        // Zero-length segments and thicknesses up to 2 use a plain line. The deltas are truncated
        // to int first, so a segment under one pixel on both axes counts as zero length.
        if ((width == 0) && (height == 0) || (fThickness <= 2)) {
            return view.drawLine(graphics, x1, y1, x2, y2);
        }

        // Half the thickness, truncated, on each side of the centre line; a thickness of 5 gives
        // 2.
        int hThickness = (int)(fThickness / 2);
        int offset = TrigTables.angle(width, height);
        int dx = TrigTables.sinScaled(offset, hThickness);
        int dy = TrigTables.cosScaled(offset, hThickness);

        return view.drawThickLine(graphics, x1, y1, x2, y2, dx, dy);
    }

    /**
     * Set the angle of the line icon.
     */
    public void setAngle(final float fAngle) {
        // Only a real change marks the cached screen coordinates stale.
        if (this.angle != fAngle) {
            this.angle = fAngle;
            dirty = true;
        }
    }

    /**
     * Set the location offset of the line icon.
     *
     * @param newOffsetX the x-coordinate of the offset
     * @param newOffsetY the y-coordinate of the offset
     */
    public void setOffset(final float newOffsetX, final float newOffsetY) {
        // Each axis is compared separately, so an unchanged offset keeps the cache.
        if (offsetX != newOffsetX) {
            offsetX = newOffsetX;
            dirty = true;
        }
        if (offsetY != newOffsetY) {
            offsetY = newOffsetY;
            dirty = true;
        }
    }

    /**
     * Set the background color.
     *
     */
    public void setFillColor(final int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Set the border color.
     *
     */
    public void setBorderColor(final int borderColor) {
        this.borderColor = borderColor;
    }
}
