package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Flat view of the map: map screen coordinates are drawn as they are.
 * TiltedView projects them onto a tilted plane and falls back on this when
 * tilting is off.
 */
public class BaseView
{
  public BaseView()
  {
  }

  public BaseView(BaseView other)
  {
  }

  public boolean projectPoint(float x, float y, int[] out)
  {
    out[0] = (int) x;
    out[1] = (int) y;
    return true;
  }

  void inverseProjectInto(int index, int x, int y, double[] out)
  {
    out[index + 0] = x;
    out[index + 1] = y;
  }

  public boolean drawTriangle(Graphics g, float x1, float y1, float x2, float y2, float x3, float y3)
  {
    g.fillTriangle((int) x1, (int) y1, (int) x2, (int) y2, (int) x3, (int) y3);
    return true;
  }

  /**
   * Draws a line as a quadrilateral, its sides offset by (width, height)
   * from the center line.
   */
  public boolean drawThickLine(Graphics g, float x1, float y1, float x2, float y2, int width, int height)
  {
    fillQuad(g, x1 - width, y1 + height, x2 - width, y2 + height, x2 + width, y2 - height, x1 + width, y1 - height);
    return true;
  }

  public boolean drawLine(Graphics g, float x1, float y1, float x2, float y2)
  {
    g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
    return true;
  }

  public void drawArc(Graphics g, float x, float y, float width, float height, int startAngle, int arcAngle)
  {
    drawScreenArc(g, (int) x, (int) y, (int) width, (int) height, startAngle, arcAngle);
  }

  public void fillArc(Graphics g, float x, float y, float width, float height, int startAngle, int arcAngle)
  {
    fillScreenArc(g, (int) x, (int) y, (int) width, (int) height, startAngle, arcAngle);
  }

  protected final void fillQuad(Graphics g, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4)
  {
    g.fillTriangle((int) x1, (int) y1, (int) x2, (int) y2, (int) x3, (int) y3);
    g.fillTriangle((int) x1, (int) y1, (int) x3, (int) y3, (int) x4, (int) y4);
  }

  protected final void drawScreenArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    g.drawArc(x, y, width, height, startAngle, arcAngle);
  }

  protected final void fillScreenArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    g.fillArc(x, y, width, height, startAngle, arcAngle);
  }
}
