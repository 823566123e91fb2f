package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The Class TextItem displays a multiple line text. As opposed to regular
 * canvas text items, this one will interpret the "---" string, if it occurs by
 * itself, as a separator line. Instead of the "---" line, a horizontal line
 * will be drawn. To make room for that, you might want to tweak getInsetX()
 */
public class MultiLineTextItem extends AbstractTextList {

   private TextState model;
   private String[] lines;

   /**
    * Instantiates the text item.
    */
   public MultiLineTextItem(UiController ui) {
      super(ui);
   }

   public void setModel(TextState model) {
      swapModel(this.model, model);
      this.model = model;
   }

   public int getWidth() {
      // Despite the name, this is the pixel height of the wrapped text: 12 lines at 14 px give
      // 168. lines is only set by wrapLines, so this must not run before layout.
      return this.lines.length * this.font.getHeight();
   }

   protected void paintText(Graphics graphics, int ofsX, int ofsY, int width, int height, int scrollOffset) {
      graphics.setColor(this.style.getTextColor());
      graphics.setFont(this.font);
      ofsX += getInsetX();

      int lh = this.font.getHeight();
      // The first line to display text from
      int startLine = Math.max(scrollOffset / lh, 0);
      // The first pixel to start displaying the text from
      ofsY -= scrollOffset % lh;
      int endLine = Math.min(this.lines.length, startLine + (height / lh) + 1);

      for (int i = startLine; i < endLine; i++) {
         final String line = this.lines[i].trim();
         // The line is trimmed, so "---" surrounded by spaces still becomes a separator. It is
         // drawn at mid-line, inset by two thirds of the font height on each side.
         if ("---".equals(line)) {
            final int delta = 2 * this.font.getHeight() / 3;
            final int y = ofsY + lh / 2;
            graphics.drawLine(ofsX + delta, y, ofsX + width - 1 - delta, y);
         } else {
            graphics.drawString(line, ofsX + 3, ofsY, 0);
         }
         ofsY += lh;
      }
   }

   public void layout(Rect size) {
      int columnWidth = size.getWidth() - 10;

      // Estimate from the average character width whether the text needs a scrollbar
      boolean avoidScrollbar = getTextLength() * this.font.charWidth('a') > 2 * size.getHeight() * columnWidth
            / this.font.getHeight();
      // Text estimated to fill more than two screens skips the trial wrap. This avoids wrapping it
      // twice.
      if (!avoidScrollbar) {
         wrapLines(columnWidth);
         avoidScrollbar = getWidth() > size.getHeight();
      }

      // rewrap if needed to subtract the width scrollbar needs
      if (avoidScrollbar) {
         wrapLines(columnWidth - getScrollBarWidth());
      }

      super.layout(size);
   }

   private int getTextLength() {
      if (this.model != null) {
         String txtValue = this.model.getText();
         if (txtValue != null) {
            return txtValue.length();
         }
      }
      return 0;
   }

   protected TextState getModel() {
      return this.model;
   }

   /**
    * Wrap the text of this.model into this.lines
    */
   protected void wrapLines(int columnWidth) {
      this.lines = ImageFactory.wrapText(this.model.getText(), columnWidth - 2 * getInsetX(), this.font, false);
   }

   protected int getInsetX() {
      return 0;
   }

   public void measure(Size size) {
      // The model and its text must be non-null here, unlike in getTextLength.
      String txtValue = this.model.getText();

      // Up to 100 characters fit on one line at the exact string width. Longer text is sized as
      // 100 'a' widths per line, so 250 characters give 3 lines.
      if (txtValue.length() <= 100) {
         int lh = this.font.getHeight();
         size.set(this.font.stringWidth(txtValue), lh);
      } else {
         int numLines = 1 + txtValue.length() / 100;
         int lh = this.font.getHeight();
         size.set(this.font.charWidth('a') * 100, numLines * lh);
      }
   }

   public void onChange(ObservableModel varchar) {
      invalidate();
   }

}
