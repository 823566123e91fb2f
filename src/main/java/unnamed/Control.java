package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the {@link Widget}s drawn on a {@link TouchDispatcher}: holds the bounds, the visible and
 * active state, the input handler, and tells its {@link PaintListener} when it must be repainted
 * or laid out again. It listens to the {@link ObservableModel} it shows.
 */
public abstract class Control implements Widget, ValueListener {

  protected final UiController ui;

  protected final Rect bounds = new Rect();

  private boolean visible = true;

  /**
   * Whether this control draws itself as having the focus (selection highlight).
   */
  protected boolean focused = true;

  private PaintListener listener;

  private ListItemListener handler;

  public Control(UiController ui) {
    this.ui = ui;
  }

  public abstract void paint(Graphics g);

  public abstract void measure(Size s);

  /**
   * Called when the model this control shows has changed.
   */
  public abstract void onChange(ObservableModel model);

  public void layout(Rect r) {
    bounds.copyFrom(r);
  }

  /**
   * Tells if a touch at the given position, inside the bounds, belongs to this control.
   */
  protected boolean isHit(int x, int y) {
    return false;
  }

  public boolean contains(int x, int y) {
    return bounds.contains(x, y);
  }

  public Widget at(int x, int y) {
    return visible && bounds.contains(x, y) && isHit(x, y) ? this : null;
  }

  public boolean handleKey(int keyCode) {
    final ListItemListener h = handler;
    return visible && h != null && h.isSelectable(this, keyCode);
  }

  public ListItemListener getHandler() {
    return handler;
  }

  public void setListener(ListItemListener handler) {
    this.handler = handler;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    if (this.visible != visible) {
      this.visible = visible;
      invalidate();
    }
  }

  /**
   * Same state as {@link #isVisible()}: an active control (a command list or grid) is shown.
   */
  public boolean isActive() {
    return isVisible();
  }

  public void setActive(boolean active) {
    setVisible(active);
  }

  public void attach(PaintListener l) {
    listener = l;
  }

  /**
   * Stops listening to the old model and listens to the new one.
   */
  protected void swapModel(ObservableModel oldModel, ObservableModel newModel) {
    if (oldModel != null) {
      oldModel.removeListener(this);
    }
    if (newModel != null) {
      newModel.addListener(this);
    }
    invalidate();
  }

  /**
   * Asks for this control's area to be painted again.
   */
  public void repaint() {
    final PaintListener l = listener;
    if (l != null) {
      l.paintRegion(this, bounds.x, bounds.y, bounds.getWidth(), bounds.getHeight());
    }
  }

  /**
   * Asks for the screen to be laid out and painted again (size may have changed).
   */
  public void invalidate() {
    final PaintListener l = listener;
    if (l != null) {
      l.paint(this);
    }
  }
}
