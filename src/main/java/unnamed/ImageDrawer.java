/*
 * Declares one callback that draws into an image using a projection, a vector of items and an
 * offset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

interface ImageDrawer
{
    public abstract void updateView(Image image, MapProjection renderer, Vector items, int x, int y);
}
