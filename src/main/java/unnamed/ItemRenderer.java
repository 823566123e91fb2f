/*
 * Draws one value at x, y, told whether it is selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

interface ItemRenderer
{
    public abstract void render(Graphics g, int x, int y,
                                VariantValue value, boolean selected);
}
