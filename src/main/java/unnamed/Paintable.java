/*
 * Something that reports its own width and height and paints itself into an area of given size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Paintable {

    int getWidth();

    int getHeight();

    void paint(Graphics g, int width, int height);
}
