/*
 * Draws through a TiltedView copy with every position shifted by the owning MapLayer's current
 * offset. Each drawing call subtracts the owner's X and Y offsets from the coordinates before
 * passing them on. It delegates to Graphics, or to the superclass fillQuad for quadrilaterals. The
 * offset is read on every call, so drawing follows offset changes without rebuilding the painter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * TiltedView subclass that shifts all drawing by the owner's offset.
 */
class OffsetPainter extends TiltedView {
    private final MapLayer owner;

    public OffsetPainter(MapLayer owner, TiltedView other) {
        super(other);
        this.owner = owner;
    }

    protected void drawArcOffset(Graphics graphics, int x, int y, int width,
            int height, int startAngle, int arcAngle)
    {
        // Only the bounding box corner moves; width, height and angles pass through unchanged,
        // e.g. an offset of (10, 5) draws at (x-10, y-5).
        graphics.drawArc(x - (MapLayer.getOffsetX(owner)), y - (MapLayer.getOffsetY(owner)),
            width, height, startAngle, arcAngle);
    }

    protected void drawImageOffset(Graphics graphics, Image img, int x, int y,
            int anchor)
    {
        // The anchor is applied after the shift, so the image keeps its anchoring relative to the
        // moved point.
        graphics.drawImage(img, x - (MapLayer.getOffsetX(owner)), y - (MapLayer.getOffsetY(owner)),
            anchor);
    }

    protected void drawLineOffset(Graphics graphics, int x1, int y1, int x2, int y2)
    {
        // Both endpoints are shifted by the same offset, so line length and direction are
        // preserved.
        graphics.drawLine(x1 - (MapLayer.getOffsetX(owner)), y1 - (MapLayer.getOffsetY(owner)),
            x2 - (MapLayer.getOffsetX(owner)), y2 - (MapLayer.getOffsetY(owner)));
    }

    protected void drawStringOffset(Graphics graphics, String str, int x, int y,
            int anchor)
    {
        graphics.drawString(str, x - (MapLayer.getOffsetX(owner)), y - (MapLayer.getOffsetY(owner)),
            anchor);
    }

    protected void fillArcOffset(Graphics graphics, int x, int y, int width,
            int height, int startAngle, int arcAngle)
    {
        graphics.fillArc(x - (MapLayer.getOffsetX(owner)), y - (MapLayer.getOffsetY(owner)),
            width, height, startAngle, arcAngle);
    }

    protected void drawQuad(Graphics g, float x1, float y1, float x2, float y2,
            float x3, float y3, float x4, float y4)
    {
        // Float corners are shifted by the int offsets and filled through the superclass, so this
        // call fills the quad rather than outlining it.
        super.fillQuad(g,
            x1 - (MapLayer.getOffsetX(owner)), y1 - (MapLayer.getOffsetY(owner)),
            x2 - (MapLayer.getOffsetX(owner)), y2 - (MapLayer.getOffsetY(owner)),
            x3 - (MapLayer.getOffsetX(owner)), y3 - (MapLayer.getOffsetY(owner)),
            x4 - (MapLayer.getOffsetX(owner)), y4 - (MapLayer.getOffsetY(owner)));
    }

    protected void fillTriangleOffset(Graphics graphics, int x1, int y1, int x2,
            int y2, int x3, int y3)
    {
        // All three vertices move by the same offset, keeping the triangle's shape.
        graphics.fillTriangle(x1 - (MapLayer.getOffsetX(owner)), y1 - (MapLayer.getOffsetY(owner)),
            x2 - (MapLayer.getOffsetX(owner)), y2 - (MapLayer.getOffsetY(owner)),
            x3 - (MapLayer.getOffsetX(owner)), y3 - (MapLayer.getOffsetY(owner)));
    }
}
