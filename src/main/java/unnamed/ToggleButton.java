/*
 * A label item drawn in one of two colours according to a pressed flag. loadSettings and a
 * non-repeated right key set the flag; pointer release and isEmpty clear it and fire event 1.
 * Every change to the flag is followed by a repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ToggleButton extends LabelItem {
   protected boolean pressed;

   public ToggleButton(UiController ui, String label, String widthReferenceLabel) {
      super(ui, label, widthReferenceLabel);
   }

   protected void loadSettings(int x, int y) {
      super.loadSettings(x, y);
      this.pressed = true;
      this.repaintArea();
   }

   /**
    * The pressed state is cleared on any release, but the event fires only for a release inside
    * the bounds that was not part of a drag.
    */
   protected void onPointerUp(int x, int y, boolean wasDragged) {
      if (this.pressed) {
         this.pressed = false;
         this.repaintArea();
         if (!wasDragged && this.contains(x, y)) {
            this.notifyEvent(1);
         }
      }

   }

   public boolean onKeyRight(boolean repeated) {
      // Auto-repeated key presses are ignored and reported as unhandled.
      if (!repeated) {
         this.pressed = true;
         this.repaintArea();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Clears the pressed state and fires event 1 on every call, and always returns true.
    */
   public boolean isEmpty() {
      this.pressed = false;
      this.repaintArea();
      this.notifyEvent(1);
      return true;
   }

   public boolean handleKeyEvent(boolean touchScreen, boolean verticalTraverse) {
      // Returns true only on devices without a touch screen.
      return !touchScreen;
   }

   protected void paint(Graphics graphics, boolean hasFocus) {
      // While pressed the label uses the muted colour, otherwise the selected colour.
      graphics.setColor(this.pressed ? StyleDefaults.mutedText : StyleDefaults.selectedText);
      this.paintLabel(graphics, StyleDefaults.outerInsets);
   }
}
