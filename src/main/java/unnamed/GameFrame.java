package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A form on a canvas: rows of widgets (RowLayout), one of them focused, and
 * one WidgetScreen (a dialog, a menu, the hint list) shown over it. It owns
 * the KeyProcessor, which turns text keys into characters, and the on-screen
 * keyboard. The form is shown with UiController.showPrioritized and ends with
 * finish() or cancel().
 */
public abstract class GameFrame extends GameCanvas implements WidgetListener
{
  /** Screen mode, tells NavigationHandler whether this is a touch frame. */
  public int screenMode;

  /** Width of the form's rows. */
  public int width;

  /** Height of the area that the form and screens are laid out in. */
  public int height;

  /** Turns the keys pressed into characters. */
  public final KeyProcessor keys;

  /** The on-screen keyboard. */
  public final KeyboardController keyboard;

  /** The touch keyboard's target, when one is open. */
  public KeyTarget touchHandler;

  protected final UiController ui;

  /** The widget with the focus. */
  protected BaseWidget focusedWidget;

  /** The widget under the pointer, while it is down. */
  protected BaseWidget pressed;

  /** Whether the rows must be laid out again. */
  protected boolean needsLayout;

  /** The screen shown over the form, or null. */
  protected WidgetScreen screen;

  /** Command sent by finish(). */
  public final Command finishCommand = new Command("", Command.OK, 0);

  /** Command sent by updateRows(). */
  private final Command selectCommand = new Command("", Command.ITEM, 0);

  private Command cancelCommand;
  private CommandListener listener;
  private final Vector rows = new Vector();
  private final Vector gaps = new Vector();
  private final Vector formCommands = new Vector();
  private int scrollY;
  private int contentHeight;
  private boolean pending;
  private boolean firePressed;

  protected GameFrame(UiController ui, ListenerTimer timer, NavigationHandler handler)
  {
    this.ui = ui;
    keys = new KeyProcessor(timer, handler);
    keyboard = new KeyboardController(keys, handler);
    keyboard.setContainer(this);
    keys.attachFrame(this);
    width = getLogicalWidth();
    height = getLogicalHeight();
  }

  protected GameFrame(AppController context)
  {
    this(context.getUi(), context.getTimerQueue(), context.getResourceProvider());
  }

  // ------------------------------------------------------------ rows

  private RowLayout rowAt(int index)
  {
    return (RowLayout) rows.elementAt(index);
  }

  private RowLayout newRow(int index)
  {
    RowLayout row = new RowLayout();
    row.layoutManager = this;
    rows.insertElementAt(row, index);
    gaps.insertElementAt(new Integer(0), index);
    numberRows();
    return row;
  }

  /** Rows know their index (BaseWidget.getParentX). */
  private void numberRows()
  {
    for (int i = 0; i < rows.size(); i++)
    {
      rowAt(i).widgetCount = i;
    }
    needsLayout = true;
  }

  /**
   * Adds a widget to the last row, or to a new row.
   */
  public void addWidget(BaseWidget widget, boolean newRow)
  {
    RowLayout row = (newRow || rows.isEmpty()) ? newRow(rows.size()) : rowAt(rows.size() - 1);
    row.addWidget(widget);
  }

  /**
   * Adds a widget to the row at the given index, or puts it in a new row there.
   */
  public void insertWidget(BaseWidget widget, int rowIndex, boolean newRow)
  {
    RowLayout row = newRow ? newRow(rowIndex) : rowAt(rowIndex);
    row.addWidget(widget);
  }

  /**
   * Removes the row at the given index.
   */
  public void removeWidget(int rowIndex)
  {
    RowLayout row = rowAt(rowIndex);
    for (int i = 0; i < row.widgets.length; i++)
    {
      if (row.widgets[i] == focusedWidget)
      {
        focusedWidget = null;
      }
    }
    rows.removeElementAt(rowIndex);
    gaps.removeElementAt(rowIndex);
    numberRows();
  }

  /**
   * Removes the widget at a position of a row.
   */
  public void removeRows(int rowIndex, int position)
  {
    RowLayout row = rowAt(rowIndex);
    if (row.widgets[position] == focusedWidget)
    {
      focusedWidget = null;
    }
    row.removeWidget(position);
  }

  /**
   * Puts a widget at a position of a row.
   */
  public void insertRow(BaseWidget widget, int rowIndex, int position)
  {
    rowAt(rowIndex).insertWidget(widget, position);
  }

  /**
   * Sets the alignment of the last row (0 center, 4 left, 8 right).
   */
  public void startRow(int alignment)
  {
    if (!rows.isEmpty())
    {
      rowAt(rows.size() - 1).alignment = alignment;
    }
  }

  /**
   * Sets the space below the last row.
   */
  public void setRowGap(int gap)
  {
    if (!rows.isEmpty())
    {
      gaps.setElementAt(new Integer(gap), gaps.size() - 1);
      needsLayout = true;
    }
  }

  public int getAvailableWidth()
  {
    return getLogicalWidth();
  }

  public BaseWidget getFocusedWidget()
  {
    return focusedWidget;
  }

  /**
   * Lays the rows out and focuses the first widget that takes the focus.
   */
  public void finishLayout()
  {
    layoutRows();
    if (focusedWidget == null)
    {
      moveFocus(nextFocusable(-1, 1), false, true);
    }
  }

  /**
   * Ends the form with the request to pick a point (the map button of a
   * RouteEditorScreen row; the planner's dispatchCommand branch).
   */
  public void updateRows()
  {
    send(selectCommand);
  }

  private void layoutRows()
  {
    width = getLogicalWidth();
    int y = 0;
    for (int i = 0; i < rows.size(); i++)
    {
      RowLayout row = rowAt(i);
      row.layoutChildren();
      row.originY = y;
      y += row.height + ((Integer) gaps.elementAt(i)).intValue();
    }
    contentHeight = y;
    needsLayout = false;
  }

  /** All widgets in row order. */
  private BaseWidget[] allWidgets()
  {
    Vector all = new Vector();
    for (int i = 0; i < rows.size(); i++)
    {
      BaseWidget[] ws = rowAt(i).widgets;
      for (int k = 0; k < ws.length; k++)
      {
        all.addElement(ws[k]);
      }
    }
    BaseWidget[] result = new BaseWidget[all.size()];
    all.copyInto(result);
    return result;
  }

  private BaseWidget nextFocusable(int from, int step)
  {
    BaseWidget[] all = allWidgets();
    for (int i = from + step; i >= 0 && i < all.length; i += step)
    {
      if (all[i].handleKeyEvent(hasPointerEvents(), true))
      {
        return all[i];
      }
    }
    return from >= 0 ? all[from] : null; // at the end the focus stays
  }

  private int indexOfWidget(BaseWidget widget)
  {
    BaseWidget[] all = allWidgets();
    for (int i = 0; i < all.length; i++)
    {
      if (all[i] == widget)
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Gives the focus to a widget and keeps it in view.
   */
  public void moveFocus(BaseWidget widget, boolean fromPointer, boolean verticalTraverse)
  {
    if (widget == focusedWidget || (widget != null && !widget.handleKeyEvent(hasPointerEvents(), verticalTraverse)))
    {
      return;
    }
    keys.commitPending();
    BaseWidget old = focusedWidget;
    focusedWidget = widget;
    if (old != null)
    {
      old.repaintArea();
    }
    if (widget != null)
    {
      if (!fromPointer)
      {
        scrollTo(widget);
      }
      widget.release();
      widget.repaintArea();
    }
    else
    {
      keyboard.setKeyboardType(KeyboardController.MODE_NONE);
    }
  }

  private void scrollTo(BaseWidget widget)
  {
    if (needsLayout)
    {
      layoutRows();
    }
    int top = ((RowLayout) widget.parent).originY + widget.innerY;
    int bottom = top + widget.height;
    int view = height - KeyProcessor.rowHeight;
    if (top + scrollY < 0)
    {
      scrollY = -top;
      repaint();
    }
    else if (bottom + scrollY > view)
    {
      scrollY = view - bottom;
      repaint();
    }
  }

  /**
   * Repaints a part of the form (row coordinates).
   */
  public void setBounds(int x, int y, int w, int h)
  {
    repaint(x, y + scrollY + KeyProcessor.rowHeight, w, h);
  }

  /**
   * A widget of the form sent an event.
   */
  public void setWidgetIndex(BaseWidget source, int eventType)
  {
    onEvent(source, eventType);
  }

  public void onEvent(BaseWidget sender, int eventType)
  {
  }

  public void onOptionChanged(OptionMenu sender, int optionIndex)
  {
  }

  // ------------------------------------------------------------ screens

  /**
   * Shows a screen over the form; null takes it off. The screens' onExit is
   * their "shown" hook and onEnter their "hidden" one (AutoCloseDialog starts
   * its timer, OptionMenu and HintListPanel take the focus in onExit).
   */
  public void setScreen(WidgetScreen newScreen)
  {
    if (screen != null && screen != newScreen)
    {
      screen.clearCommands();
      screen.onEnter();
    }
    screen = newScreen;
    if (newScreen != null)
    {
      newScreen.layoutManager = this;
      newScreen.visible = true;
      newScreen.layout(getLogicalWidth(), height);
      newScreen.updateLabels();
      newScreen.onExit();
    }
    for (int i = 0; i < formCommands.size(); i++)
    {
      // the screen's own Cancel/OK stand for the form's commands while it is shown
      Command c = (Command) formCommands.elementAt(i);
      if (newScreen != null) super.removeCommand(c); else super.addCommand(c);
    }
    repaintFrame();
  }

  /**
   * The screen shown was closed with the given action; the option menu
   * reports the option chosen.
   */
  public void onAction(WidgetScreen source, int action)
  {
    if (screen == source)
    {
      setScreen(null);
    }
    if (source instanceof OptionMenu)
    {
      onOptionChanged((OptionMenu) source, action);
    }
  }

  // ------------------------------------------------------------ commands

  public void addCommand(Command command)
  {
    if (screen == null && !formCommands.contains(command)) formCommands.addElement(command);
    super.addCommand(command);
  }

  public void removeCommand(Command command)
  {
    if (screen == null) formCommands.removeElement(command);
    super.removeCommand(command);
  }

  public void setCommandListener(CommandListener l)
  {
    listener = l;
    super.setCommandListener(l);
  }

  /**
   * Adds the command that cancels the form.
   */
  public void setCancelCommand(Command command)
  {
    if (cancelCommand != null)
    {
      removeCommand(cancelCommand);
    }
    cancelCommand = command;
    addCommand(command);
  }

  private void send(Command command)
  {
    CommandListener l = listener;
    if (l != null && command != null)
    {
      l.commandAction(command, this);
    }
  }

  /** Ends the form with its result. */
  public void finish()
  {
    send(finishCommand);
  }

  /** Ends the form without a result. */
  public void cancel()
  {
    send(cancelCommand);
  }

  public void refresh()
  {
    invalidateView();
  }

  /**
   * A command of the screen shown over the form (its OK/Cancel) goes to the
   * screen, which is closed if it accepts it; the caller gets null then.
   */
  public Command wrapCommand(Command command)
  {
    WidgetScreen shown = screen;
    if (shown != null && shown.handleCommand(command, this))
    {
      if (screen == shown)
      {
        setScreen(null);
      }
      return null;
    }
    return command;
  }

  public boolean acceptsCommand(Command command)
  {
    return command == finishCommand;
  }

  public boolean dispatchCommand(Command command)
  {
    return command == selectCommand;
  }

  public boolean isConsumed(Command command)
  {
    return command == cancelCommand;
  }

  public Displayable getDisplayable()
  {
    return this;
  }

  // ------------------------------------------------------------ keys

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
    else if (focusedWidget != null)
    {
      focusedWidget.onCharTyped(ch);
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
      BaseWidget target = (screen != null) ? screen.focused : focusedWidget;
      if (target != null)
      {
        target.isSelected();
      }
      if (screen != null)
      {
        screen.onPress();
      }
    }
  }

  /**
   * A key that is no text key and no game action, as KeyProcessor maps it:
   * 0/1 the soft keys, 2 delete, 5 enter.
   */
  public void sendChar(int action, boolean repeated)
  {
    switch (action)
    {
      case 0:
        if (screen != null) screen.onSoftLeft(repeated);
        break;
      case 1:
        if (screen != null) screen.onSoftRight(repeated);
        break;
      case 2:
        if (screen != null) screen.onRepeatKey(repeated);
        else if (focusedWidget != null) focusedWidget.onKeyLeft(repeated);
        break;
      case 5:
        sendGameAction(Canvas.FIRE, repeated);
        break;
    }
  }

  public void releaseChar(int action)
  {
    if (action == 5) releaseGameAction(Canvas.FIRE);
  }

  /**
   * Game actions: up and down move the focus, the others go to the focused
   * widget (or the screen).
   */
  public void sendGameAction(int action, boolean repeated)
  {
    firePressed = action == Canvas.FIRE;
    if (screen != null)
    {
      switch (action)
      {
        case Canvas.UP: screen.onDown(repeated); break;
        case Canvas.DOWN: screen.onUp(repeated); break;
        case Canvas.LEFT: screen.onSoftLeft(repeated); break;
        case Canvas.RIGHT: screen.onSoftRight(repeated); break;
        case Canvas.FIRE: screen.onLeft(repeated); break;
      }
      return;
    }
    BaseWidget w = focusedWidget;
    switch (action)
    {
      case Canvas.UP:
        if (w == null || !w.onKeyClear(repeated)) moveFocus(nextFocusable(indexOfWidget(w), -1), false, true);
        break;
      case Canvas.DOWN:
        if (w == null || !w.onKeyFire(repeated)) moveFocus(nextFocusable(indexOfWidget(w), 1), false, true);
        break;
      case Canvas.LEFT:
        if (w == null || !w.onKeyDown(repeated)) moveFocus(nextFocusable(indexOfWidget(w), -1), false, false);
        break;
      case Canvas.RIGHT:
        if (w == null || !w.onKeyUp(repeated)) moveFocus(nextFocusable(indexOfWidget(w), 1), false, false);
        break;
      case Canvas.FIRE:
        if (w != null) w.onKeyRight(repeated);
        break;
    }
  }

  public void releaseGameAction(int action)
  {
    // the release of a key pressed on the screen before this one is not ours
    if (action != Canvas.FIRE || !firePressed) return;
    firePressed = false;
    if (screen != null) screen.onRight();
    else if (focusedWidget != null) focusedWidget.isEmpty();
  }

  /**
   * Called by the KeyProcessor's timer when the key went idle: commit.
   */
  public void notifyRepeat(KeyProcessor processor)
  {
    processor.run();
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

  public boolean hasHardKeyboard()
  {
    return !hasPointerEvents();
  }

  /**
   * @return whether text is typed in the phone's own text box rather than
   *   with the key processor
   */
  public boolean isNativeInputMode()
  {
    return false;
  }

  /**
   * @return whether the keyboard type stays as it is when the focus moves
   */
  public boolean isModeLocked()
  {
    return false;
  }

  /**
   * The on-screen keyboard committed its changes (its word is done).
   */
  public void commitChanges()
  {
    keys.commitPending();
  }

  // ------------------------------------------------------------ painting

  public void repaintKeys()
  {
    repaint(0, 0, getLogicalWidth(), KeyProcessor.rowHeight);
    keys.repaintBox();
  }

  public void repaintFrame()
  {
    repaint();
  }

  public void invalidateView()
  {
    needsLayout = true;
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
    if (needsLayout)
    {
      layoutRows();
    }
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    g.setColor(StyleDefaults.lightBack);
    g.fillRect(cx, cy, cw, ch);
    int top = KeyProcessor.rowHeight + scrollY;
    g.translate(0, top);
    for (int i = 0; i < rows.size(); i++)
    {
      rowAt(i).paint(g);
    }
    g.translate(0, -top);
    g.setClip(cx, cy, cw, ch);
    if (screen != null)
    {
      screen.paintContent(g);
    }
    keyboard.paintIfVisible(g, cy, ch);
    keys.paintHint(g, 0, 0, getLogicalWidth());
    keys.paint(g);
  }

  protected void onSizeChanged(int w, int h)
  {
    keyboard.updateLayout(w, h >> 1, h, false);
    relayout();
  }

  // ------------------------------------------------------------ pointer

  protected void onPointerPressed(int x, int y)
  {
    if (keyboard.isHit(x, y))
    {
      keyboard.onPointerPressed(x, y);
    }
    else if (screen != null)
    {
      screen.handlePress(x, y);
    }
    else
    {
      int fy = y - KeyProcessor.rowHeight - scrollY;
      for (int i = 0; i < rows.size(); i++)
      {
        RowLayout row = rowAt(i);
        if (row.containsPoint(x, fy) && row.handlePress(x, fy))
        {
          pressed = row.focusedWidget;
          moveFocus(pressed, true, true);
          break;
        }
      }
    }
  }

  protected void onPointerDragged(int x, int y)
  {
    if (keyboard.onPointerDragged(x, y))
    {
      return;
    }
    if (screen != null)
    {
      screen.handleDrag(x, y);
    }
    else if (pressed != null)
    {
      ((RowLayout) pressed.parent).handleDrag(x, y - KeyProcessor.rowHeight - scrollY);
    }
  }

  protected void onPointerReleased(int x, int y)
  {
    if (keyboard.onPointerReleased(x, y))
    {
      return;
    }
    if (screen != null)
    {
      screen.handleRelease(x, y);
    }
    else if (pressed != null)
    {
      BaseWidget w = pressed;
      pressed = null;
      ((RowLayout) w.parent).handleRelease(x, y - KeyProcessor.rowHeight - scrollY);
    }
  }
}
