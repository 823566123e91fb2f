package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * On-screen keyboard: rows of keys (ButtonBar) at the bottom of the frame.
 * A tapped key is handed to the KeyProcessor as a key from the touch
 * keyboard; the phone-style touch pad cycles through the touch key map like
 * the keypad, the full pad types its characters.
 */
public final class VirtualKeypad implements KeyTarget
{
  /** The key under the pointer. */
  KeyButton pressedKey;

  /** Whether the pointer is down on a key. */
  boolean pressed;

  /** Whether the pointer moved while down. */
  boolean dragged;

  /** Vertical position of the pad. */
  int top;

  private final KeyButton[][] keys;
  private final ButtonBar[] rows;
  private final KeyMap map;
  private final KeyProcessor processor;
  private final KeyboardController controller;
  private int rowHeight;
  private int width;
  private boolean shift;

  private VirtualKeypad(KeyButton[][] keys, KeyMap map, KeyProcessor processor, KeyboardController controller)
  {
    this.keys = keys;
    this.map = map;
    this.processor = processor;
    this.controller = controller;
    rows = new ButtonBar[keys.length];
    for (int i = 0; i < keys.length; i++)
    {
      rows[i] = new ButtonBar(keys[i]);
    }
  }

  /**
   * The phone-style pad: its keys cycle through the touch key map.
   */
  static VirtualKeypad createTouchPad(KeyProcessor processor, KeyboardController controller, NavigationHandler handler)
  {
    KeyButton[][] keys = new KeyButton[][] {
      { new KeyButton("1", '1'), new KeyButton("2", '2'), new KeyButton("3", '3') },
      { new KeyButton("4", '4'), new KeyButton("5", '5'), new KeyButton("6", '6') },
      { new KeyButton("7", '7'), new KeyButton("8", '8'), new KeyButton("9", '9') },
      { new KeyButton("*", '*'), new KeyButton("0", '0'), new KeyButton("#", '#') },
      { new KeyButton("<", 8, true), new KeyButton(" ", ' ', 2), new CaretKey() } };
    return new VirtualKeypad(keys, handler.getSoftKeys(), processor, controller);
  }

  /**
   * The full pad: letters (qwerty order or alphabetical) or, for the
   * alternate type, digits and signs.
   */
  static VirtualKeypad createPad(boolean qwerty, boolean alternate, KeyProcessor processor,
      KeyboardController controller, NavigationHandler handler)
  {
    String[] lines;
    if (alternate)
    {
      lines = new String[] { "1234567890", "-/:;()@&\"", ".,?!'+*#" };
    }
    else if (qwerty)
    {
      lines = new String[] { "qwertyuiop", "asdfghjkl", "zxcvbnm" };
    }
    else
    {
      lines = new String[] { "abcdefghij", "klmnopqrs", "tuvwxyz" };
    }
    KeyButton[][] keys = new KeyButton[lines.length + 1][];
    for (int i = 0; i < lines.length; i++)
    {
      int n = lines[i].length();
      boolean withShift = (i == lines.length - 1) && !alternate;
      keys[i] = new KeyButton[withShift ? n + 1 : n];
      for (int k = 0; k < n; k++)
      {
        char c = lines[i].charAt(k);
        char upper = Character.toUpperCase(c);
        keys[i][k] = new KeyButton(String.valueOf(c), String.valueOf(upper), c, upper);
      }
      if (withShift)
      {
        keys[i][n] = new ShiftKey();
      }
    }
    keys[lines.length] = new KeyButton[] { new KeyButton("<", 8, true), new KeyButton(" ", ' ', 5), new CaretKey(2) };
    return new VirtualKeypad(keys, new KeyMap(alternate ? "123" : "abc", null, null, -1), processor, controller);
  }

  public void layout(int areaWidth, int areaMaxHeight, int frameHeight)
  {
    width = areaWidth;
    rowHeight = Math.min(areaMaxHeight / rows.length, StyleDefaults.buttonFont.lineHeight << 1);
    top = frameHeight - getHeight();
    for (int i = 0; i < rows.length; i++)
    {
      rows[i].layout(areaWidth, rowHeight, 0, top + i * rowHeight);
    }
  }

  public int getHeight()
  {
    return rows.length * rowHeight;
  }

  public void paint(Graphics g)
  {
    g.setColor(StyleDefaults.barBorderColor);
    g.fillRect(0, top, width, getHeight());
    for (int i = 0; i < rows.length; i++)
    {
      rows[i].paint(g, shift, false);
    }
  }

  public boolean contains(int x, int y)
  {
    return y >= top && y < top + getHeight() && x >= 0 && x < width;
  }

  private KeyButton keyAt(int x, int y)
  {
    for (int i = 0; i < rows.length; i++)
    {
      if (rows[i].contains(x, y))
      {
        return rows[i].buttonAt(x, y);
      }
    }
    return null;
  }

  private void press(KeyButton key)
  {
    if (pressedKey != null)
    {
      pressedKey.pressed = false;
      controller.repaintRegion(pressedKey);
    }
    pressedKey = key;
    if (key != null)
    {
      key.pressed = true;
      controller.repaintRegion(key);
    }
  }

  public boolean pointerPressed(int x, int y)
  {
    dragged = false;
    press(keyAt(x, y));
    pressed = pressedKey != null;
    return pressed;
  }

  public boolean pointerDragged(int x, int y)
  {
    dragged = true;
    KeyButton key = keyAt(x, y);
    if (key != pressedKey)
    {
      press(key);
    }
    return true;
  }

  public boolean pointerMoved(int x, int y)
  {
    return pointerDragged(x, y);
  }

  public boolean pointerReleased(int x, int y)
  {
    KeyButton key = pressedKey;
    press(null);
    pressed = false;
    dragged = false;
    if (key == null)
    {
      return false;
    }
    if (key instanceof ShiftKey)
    {
      shift = !shift;
      controller.refresh();
    }
    else
    {
      int code = key.getKeyCode(shift);
      processor.keyPressed(code, false, true, true);
      processor.keyReleased(code);
    }
    return true;
  }

  /**
   * Lets go of the key held, if any.
   *
   * @return whether the pad needs a repaint
   */
  public boolean dismiss()
  {
    boolean held = pressedKey != null;
    press(null);
    pressed = false;
    dragged = false;
    return held;
  }

  public KeyTarget getTarget()
  {
    return this;
  }

  public KeyMap getCurrentMap()
  {
    return map;
  }

  public void flush()
  {
    controller.flushChanges();
  }
}
