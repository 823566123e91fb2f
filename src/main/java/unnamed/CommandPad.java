package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Layer shown under the touch command list while it is open: it dims the content beneath and
 * takes the touches that fall outside the list (its handler closes the list).
 */
public class CommandPad extends Control {

  private static final int SHADE = 0x80000000;

  public CommandPad(UiController ui) {
    super(ui);
  }

  protected boolean isHit(int x, int y) {
    return true;
  }

  public void paint(Graphics g) {
    final int width = bounds.getWidth();
    final int height = bounds.getHeight();
    if (width <= 0 || height <= 0) {
      return;
    }
    final int[] row = new int[width];
    for (int i = 0; i < width; i++) {
      row[i] = SHADE;
    }
    for (int y = 0; y < height; y++) {
      g.drawRGB(row, 0, width, bounds.x, bounds.y + y, width, 1, true);
    }
  }

  public void measure(Size s) {
    s.set(0, 0);
  }

  public void onChange(ObservableModel model) {
    repaint();
  }
}
