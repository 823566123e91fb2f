package unnamed;

/**
 * The canvas that CanvasWidget widgets (map overlays, menus, bars) are drawn on.
 */
public interface AppCanvas
{
  /**
   * Widgets reach the canvas only through these methods, and CanvasWidget's final helpers forward
   * here.
   */
  int getCanvasWidth();

  int getCanvasHeight();

  int getViewWidth();

  int getViewHeight();

  void setBounds(int x, int y, int width, int height);

  void repaintCanvas();

  void refresh2();

  boolean isDisplayReady();

  boolean isActive();

  int getBackgroundColor();

  int getForegroundColor();

  int getScreenMode();

  int getZoomLevel();

  UiController getUi();

  SlotAllocator getDisplayModel();
}
