package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The canvas that holds a form of widgets and shows one WidgetScreen (a
 * dialog, a menu, the hint list) over it. It owns the KeyProcessor, which
 * turns text keys into characters, and the on-screen keyboard; the form
 * receives the characters and the game actions.
 */
public abstract class GameFrame extends GameCanvas
{
  /** Screen mode, tells NavigationHandler whether this is a touch frame. */
  public int screenMode;

  /** Height of the area that screens are laid out in. */
  public int height;

  /** Turns the keys pressed into characters. */
  public final KeyProcessor keys;

  /** The on-screen keyboard. */
  public final KeyboardController keyboard;

  /** The touch keyboard's target, when one is open. */
  public KeyTarget touchHandler;

  /** The screen shown over the form, or null. */
  protected WidgetScreen screen;

  /** Whether a typed character is still pending (not committed). */
  private boolean pending;

  protected GameFrame(ListenerTimer timer, NavigationHandler handler)
  {
    keys = new KeyProcessor(timer, handler);
    keyboard = new KeyboardController(keys, handler);
    keyboard.setContainer(this);
    keys.attachFrame(this);
  }

  /**
   * Shows a screen over the form.
   */
  public void setScreen(WidgetScreen newScreen)
  {
    if (screen != null && screen != newScreen)
    {
      screen.onExit();
    }
    screen = newScreen;
    if (newScreen != null)
    {
      newScreen.layoutManager = this;
      newScreen.visible = true;
      newScreen.layout(getLogicalWidth(), height);
      newScreen.onEnter();
    }
    repaintFrame();
  }

  /**
   * @return whether a typed character is waiting to be committed
   */
  public boolean isBusy()
  {
    return pending;
  }

  /**
   * Sends a typed character; it stays pending until clearPending.
   */
  public void sendChar(char ch)
  {
    pending = true;
    if (screen != null)
    {
      screen.onChar(ch);
    }
    else
    {
      onChar(ch);
    }
  }

  /**
   * Commits the pending character.
   */
  public void clearPending()
  {
    if (pending)
    {
      pending = false;
      commitChar();
    }
  }

  /**
   * Called by the KeyProcessor's timer when the key went idle: commit.
   */
  public void notifyRepeat(KeyProcessor processor)
  {
    processor.run();
  }

  /**
   * Repaints the key hint row and the character box.
   */
  public void repaintKeys()
  {
    repaint(0, 0, getLogicalWidth(), KeyProcessor.rowHeight);
    keys.repaintBox();
  }

  /**
   * Repaints the whole frame.
   */
  public void repaintFrame()
  {
    repaint();
  }

  /**
   * Lays the frame out again (the keyboard changed).
   */
  public void relayout()
  {
    touchHandler = keyboard.getKeyboardTarget();
    height = getLogicalHeight() - keyboard.getPadHeight();
    if (screen != null)
    {
      screen.layout(getLogicalWidth(), height);
    }
    invalidateView();
  }

  protected void paintContent(Graphics g)
  {
    paintForm(g);
    if (screen != null)
    {
      screen.paintContent(g);
    }
    keyboard.paintIfVisible(g, g.getClipY(), g.getClipHeight());
    if (!keys.paintHint(g, 0, 0, getLogicalWidth()))
    {
      g.setClip(0, 0, getLogicalWidth(), getLogicalHeight());
    }
    keys.paint(g);
  }

  protected void onSizeChanged(int w, int h)
  {
    keyboard.updateLayout(w, h >> 1, h, false);
    relayout();
  }

  protected void keyPressed(int keyCode)
  {
    keys.keyPressed(keyCode, false, false, true);
  }

  protected void keyRepeated(int keyCode)
  {
    keys.keyPressed(keyCode, true, false, true);
  }

  protected void keyReleased(int keyCode)
  {
    keys.keyReleased(keyCode);
  }

  /** Paints the form under the screen. */
  protected abstract void paintForm(Graphics g);

  /** A character typed while no screen is shown. */
  protected abstract void onChar(char ch);

  /** Commits the character typed last. */
  protected abstract void commitChar();

  /** A key that is no text key and no game action (see KeyProcessor.mapToAction). */
  public abstract void sendChar(int action, boolean repeated);

  public abstract void releaseChar(int action);

  public abstract void sendGameAction(int action, boolean repeated);

  public abstract void releaseGameAction(int action);

  /** The screen was closed with the given action. */
  public abstract void onAction(WidgetScreen source, int action);

  /** The on-screen keyboard committed its changes. */
  public abstract void commitChanges();

  /** Lays out and repaints the form. */
  public abstract void invalidateView();

  public abstract boolean hasHardKeyboard();

  public abstract boolean isNativeInputMode();

  public abstract boolean isModeLocked();
}
