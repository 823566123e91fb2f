/*
 * Declares drawing of a path through four float points, and of a textured path from an image with
 * a float factor and a target rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface PathRenderer
{
    public abstract void drawPath(Graphics g, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4);

    public abstract void drawTexturedPath(Graphics g, Image image, float factor, int x, 
            int y, int width, int height);
}
