/*
 * Draws and navigates a fixed two-by-two grid of option cells, each 96 by 96 pixels, centred in
 * the control's bounds. layout computes the gap and the grid origin. paint and indexAt both derive
 * cell positions from those values, numbering cells so that index = 2 * row + column. The arrow
 * moves step or flip that index within 0..3. selectOption instead clamps it to the model's count.
 * buildResult pairs the current selection with a command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class OptionGrid extends Control {
  private final static int CELL_W = 96;
  private final static int CELL_H = 96;

  private final AbstractTheme theme;
  private int gridOriginX;
  private int gridOriginY;
  private int selectedIndex;
  private int cellGap;
  private OptionList model;

  public OptionGrid(UiController ui) {
    super(ui);
    theme = AbsFactory.createInstance();
  }

  public void setModel(OptionList model) {
    swapModel(this.model, model);
    this.model = model;
  }

  private int getCellWidth() {
    return CELL_W;
  }

  private int getCellHeight() {
    return CELL_H;
  }

  private void computeLayout(int width, int height) {
    int frameW2 = 2 * getCellWidth();
    int frameH2 = 2 * getCellHeight();
    // Example: bounds of 240 by 320 give min(48, 128) * 5 / 21 = 11 for the gap, origin x (240 -
    // 203) / 2 = 18 and origin y (320 - 203) / 2 = 58; the gap is at least 1 even when the bounds
    // are smaller than two cells.
    cellGap = Math.max(Math.min(width - frameW2, height - frameH2) * 5 / 21, 1);
    gridOriginX = (width - (frameW2 + cellGap)) / 2;
    gridOriginY = (height - (frameH2 + cellGap)) / 2;
  }

  public void layout(Rect rect) {
    super.layout(rect);
    computeLayout(rect.getWidth(), rect.getHeight());
  }

  protected boolean isHit(int x, int y) {
    // Every point is claimed; indexAt decides which cell, if any, lies under it.
    return true;
  }

  public void paint(Graphics graphics) {
    int width = bounds.getWidth();
    int height = bounds.getHeight();
    theme.drawFrame(graphics, bounds.x, bounds.y, width, height, ui);
    theme.drawOverlay(graphics, bounds.x, bounds.y, width, height, ui);

    int frameWidth = getCellWidth();
    int frameHeight = getCellHeight();

    // Labels get a band 7/20 of the cell height, 33 pixels for 96, and the font must fit 7/8 of
    // the width, 84 pixels.
    int textHeight = frameHeight * 7 / 20;
    // paint reads indices 0 to 3, so the model needs at least four entries.
    String[] labels = new String[model.count()];
    for(int i = 0; i < labels.length; i++)
      labels[i] = model.get(i).getText().trim();
    Font font = UiController.chooseFont(frameWidth * 7 / 8, textHeight - 2, labels, model.count());
    int fh = font.getHeight();
    graphics.setFont(font);
    for(int i = 0; i < 2; i++)
      for(int j = 0; j < 2; j++) {
        // i is the column and j the row, so the cell at column 1, row 0 is index 1, and the cell
        // at column 0, row 1 is index 2.
        int index = 2 * j + i;
        int x = bounds.x + gridOriginX + (i * (cellGap + frameWidth));
        int y = bounds.y + gridOriginY + (j * (cellGap + frameHeight));
        graphics.setColor(theme.getHeight());
        if(selectedIndex == index) {
          // The selected option's value must be an Integer; it is used as the icon id for a
          // highlight drawn before, and so under, the option's own icon.
          int hlight = ((Integer) model.get(index).getValue()).intValue();
          Paintable highlight = new IconItem(ui, hlight);
          highlight.paint(graphics, x + frameWidth / 2 - highlight.getWidth() / 2, y);
        }
        Paintable image = model.get(index).getIcon();
        model.get(index).getIcon().paint(graphics, x + frameWidth / 2 - image.getWidth() / 2, y);
        // The label is anchored at its top centre, one font height above the cell's bottom edge.
        graphics.drawString(labels[index], x + frameWidth / 2, y + frameHeight - fh, Graphics.TOP | Graphics.HCENTER);
      }

  }

  int indexAt(int x, int y) {
    x -= bounds.x;
    y -= bounds.y;
    // Points left of or above the origin are rejected first, because integer division truncates
    // toward zero and would map small negative offsets to cell 0.
    if(x < gridOriginX || y < gridOriginY)
      return -1;
    int numX = x - gridOriginX;
    int numY = y - gridOriginY;
    int frameWidth = getCellWidth();
    int frameHeight = getCellHeight();
    int denX = cellGap + frameWidth;
    int denY = cellGap + frameHeight;
    int i = numX / denX;
    int j = numY / denY;
    // With a gap of 11, the step is 107: x offset 100 gives column 0, but 100 is at least 96, so
    // it falls in the gap and returns -1; offset 110 gives column 1 with a remainder of 3.
    return(i < 2 && j < 2 && numX % denX < frameWidth && numY % denY < frameHeight) ? 2 * j + i : -1;
  }

  boolean isLocked() {
    return false;
  }

  boolean isDisabled() {
    return false;
  }

  boolean selectOption(int index) {
    // With an empty model, count - 1 is -1 and the max brings the index back to 0.
    int newOption = Math.max(0, Math.min(index, model.count() - 1));
    if(selectedIndex != newOption) {
      selectedIndex = newOption;
      repaint();
      return true;
    } else
      return false;
  }

  OptionCommand buildResult(Command command) {
    return new OptionCommand(selectedIndex, model.get(selectedIndex), command);
  }

  public void onChange(ObservableModel model) {
    invalidate();
  }

  public void measure(Size out) {
    // Asks for only 1 by 1; the real cell placement comes from the bounds given to layout.
    out.set(1, 1);
  }

  // steps backwards through the four cells, wrapping around
  void moveLeft() {
    // Adding 3 and masking with 3 subtracts 1 modulo 4, so 0 goes to 3.
    selectedIndex = (selectedIndex + 3) & 3;
    repaint();
  }

  // steps forwards through the four cells, wrapping around
  void moveRight() {
    selectedIndex = (selectedIndex + 1) & 3;
    repaint();
  }

  void flipRow() {
    // XOR with 2 switches the row: 0 and 2 swap, as do 1 and 3.
    selectedIndex ^= 2;
    repaint();
  }

  void flipColumn() {
    // XOR with 1 switches the column: 0 and 1 swap, as do 2 and 3.
    selectedIndex ^= 1;
    repaint();
  }
}
