package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * TiltedView subclass that shifts all drawing by the owner's offset.
 */
class OffsetPainter extends TiltedView {
    private final MapView2 owner;

    public OffsetPainter(MapView2 owner, TiltedView other) {
        super(other);
        this.owner = owner;
    }

    protected void drawArcOffset(Graphics graphics, int x, int y, int width,
            int height, int startAngle, int arcAngle)
    {
        graphics.drawArc(x - (MapView2.getOffsetX(owner)), y - (MapView2.getOffsetY(owner)),
            width, height, startAngle, arcAngle);
    }

    protected void drawImageOffset(Graphics graphics, Image img, int x, int y,
            int anchor)
    {
        graphics.drawImage(img, x - (MapView2.getOffsetX(owner)), y - (MapView2.getOffsetY(owner)),
            anchor);
    }

    protected void drawLineOffset(Graphics graphics, int x1, int y1, int x2, int y2)
    {
        graphics.drawLine(x1 - (MapView2.getOffsetX(owner)), y1 - (MapView2.getOffsetY(owner)),
            x2 - (MapView2.getOffsetX(owner)), y2 - (MapView2.getOffsetY(owner)));
    }

    protected void drawStringOffset(Graphics graphics, String str, int x, int y,
            int anchor)
    {
        graphics.drawString(str, x - (MapView2.getOffsetX(owner)), y - (MapView2.getOffsetY(owner)),
            anchor);
    }

    protected void fillArcOffset(Graphics graphics, int x, int y, int width,
            int height, int startAngle, int arcAngle)
    {
        graphics.fillArc(x - (MapView2.getOffsetX(owner)), y - (MapView2.getOffsetY(owner)),
            width, height, startAngle, arcAngle);
    }

    protected void drawQuad(Graphics g, float x1, float y1, float x2, float y2,
            float x3, float y3, float x4, float y4)
    {
        super.fillQuad(g,
            x1 - (MapView2.getOffsetX(owner)), y1 - (MapView2.getOffsetY(owner)),
            x2 - (MapView2.getOffsetX(owner)), y2 - (MapView2.getOffsetY(owner)),
            x3 - (MapView2.getOffsetX(owner)), y3 - (MapView2.getOffsetY(owner)),
            x4 - (MapView2.getOffsetX(owner)), y4 - (MapView2.getOffsetY(owner)));
    }

    protected void fillTriangleOffset(Graphics graphics, int x1, int y1, int x2,
            int y2, int x3, int y3)
    {
        graphics.fillTriangle(x1 - (MapView2.getOffsetX(owner)), y1 - (MapView2.getOffsetY(owner)),
            x2 - (MapView2.getOffsetX(owner)), y2 - (MapView2.getOffsetY(owner)),
            x3 - (MapView2.getOffsetX(owner)), y3 - (MapView2.getOffsetY(owner)));
    }
}
