/*
 * paintAt shifts the given position by offsetX and offsetY before passing it to the subclass's
 * paintContent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class OffsetDrawable extends NotifyingListItem {
   private int offsetY;
   private int offsetX;
   
   abstract void paintContent(Graphics g, int x, int y);

   public final void paintAt(final Graphics g, final int x, final int y) {
      paintContent(g, x + offsetX, y + offsetY);
   }

}
