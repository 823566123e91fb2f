package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Colours and backgrounds of the scrollable views (lists and text views), taken from the
 * platform's {@link AbstractTheme}.
 */
public class ViewStyle {

  private final AbstractTheme theme = AbsFactory.createInstance();

  private final UiController ui;

  public ViewStyle(UiController ui) {
    this.ui = ui;
  }

  public int getGap() {
    return theme.getGap();
  }

  /**
   * Paints the background of a whole view, with or without the focus.
   */
  public void drawSelection(Graphics g, int x, int y, int width, int height, boolean focused) {
    if (focused) {
      theme.drawFocus(g, x, y, width, height, ui);
    } else {
      theme.drawFrame(g, x, y, width, height, ui);
    }
  }

  /**
   * Paints the background of one option of a list.
   */
  public void paintOptionBackground(Graphics g, int x, int y, int width, int height, boolean selected,
      boolean highlighted, boolean focused) {
    theme.drawItem(g, x, y, width, height, selected && focused, selected || highlighted, ui);
  }

  /**
   * Paints the background of a header line of a list.
   */
  public void paintHeaderBackground(Graphics g, int x, int y, int width, int height, boolean focused) {
    theme.drawHighlight(g, x, y, width, height, ui);
  }

  public int getTextColor() {
    return theme.getTextColor();
  }

  public int getForegroundColor() {
    return theme.getTextColor();
  }

  public int getSelectedTextColor() {
    return theme.getHighlightColor();
  }

  public int getArrowColor() {
    return theme.getBorderColor();
  }

  public int getDistanceColor() {
    return theme.getDisabledColor();
  }
}
