package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text entry: text keys pressed on the KeyProcessor with a KeyMap. Pressing a
 * key again cycles through its characters; another key or a pause commits the
 * character shown.
 */
public class TextEntryTest
{
  /** A frame that keeps the text the way a text field does. */
  static class TextFrame extends GameFrame
  {
    private final StringBuffer text = new StringBuffer();
    private boolean pending;

    TextFrame(ListenerTimer timer, NavigationHandler handler)
    {
      super(null, timer, handler);
    }

    /**
     * Every character starts out pending: while one is pending, the next one replaces the last
     * character, as a cycling key does; otherwise it is appended. Only clearPending ends this.
     */
    public synchronized void sendChar(char ch)
    {
      if (pending)
      {
        text.setCharAt(text.length() - 1, ch);
      }
      else
      {
        text.append(ch);
      }
      pending = true;
    }

    public synchronized void clearPending()
    {
      pending = false;
    }

    synchronized String committed()
    {
      // While a character is pending, it is shown but not committed: with text "bd" and 'd'
      // pending, this gives "b".
      return pending ? text.toString().substring(0, text.length() - 1) : text.toString();
    }

    synchronized String shown()
    {
      return text.toString();
    }
  }

  /** The key maps of a phone: '2' abc, '3' def, '#' changes the map. */
  static class PhoneKeys implements NavigationHandler
  {
    final KeyMap text = new KeyMap("abc", new int[] { '2', '3' }, new String[] { "abc", "def" }, '#');
    final KeyMap digits = new KeyMap("123", null, null, '#');

    public boolean handleLeft(boolean inEdit) { return false; }
    public boolean handleRight(boolean inEdit) { return false; }
    public int getMode() { return 0; }
    public boolean isTouchFrame(int screenMode) { return false; }
    public KeyMap getNumericKeys() { return digits; }
    public KeyMap getSymbolKeys() { return text; }
    public KeyMap getControlKeys() { return text; }
    public KeyMap getNavKeys() { return text; }
    public KeyMap getSoftKeys() { return text; }
    public KeyMap getCallKeys() { return text; }
    public KeyMap getMenuKeys() { return text; }
  }

  private ListenerTimer timer;
  private TextFrame frame;

  @BeforeClass
  public static void startDevice() throws Exception
  {
    // Canvas and Font need MicroEmulator's device
    System.setProperty("java.awt.headless", "true");
    org.microemu.app.Headless headless = new org.microemu.app.Headless();
    // The emulator is taken from Headless's "emulator" field by reflection; setAccessible lets it
    // be read whatever its access.
    Field field = headless.getClass().getDeclaredField("emulator");
    field.setAccessible(true);
    org.microemu.app.Common emulator = (org.microemu.app.Common) field.get(headless);
    List params = new ArrayList();
    params.add("--rms");
    params.add("memory");
    emulator.initParams(params, new org.microemu.app.util.DeviceEntry("Default device", null,
        "org/microemu/device/default/device.xml", true, false), org.microemu.device.j2se.J2SEDevice.class);
  }

  @Before
  public void setUp()
  {
    timer = new ListenerTimer(50);
    timer.start();
    frame = new TextFrame(timer, new PhoneKeys());
  }

  @After
  public void tearDown()
  {
    // Each test starts its own timer; stopping it here keeps earlier tests' timers from running
    // on.
    timer.stopTimer();
  }

  private void type(int key)
  {
    frame.keys.keyPressed(key, false, false, true);
    frame.keys.keyReleased(key);
  }

  private void pause() throws InterruptedException
  {
    // Polls every 50 ms until nothing is pending, giving up after 3 s. A pause that never commits
    // then fails the following assertEquals instead of hanging the test.
    long end = System.currentTimeMillis() + 3000;
    while (!frame.committed().equals(frame.shown()) && System.currentTimeMillis() < end)
    {
      Thread.sleep(50);
    }
  }

  @Test
  public void keyCyclesThroughItsCharacters()
  {
    type('2');
    assertEquals("a", frame.shown());
    type('2');
    assertEquals("b", frame.shown());
    type('2');
    assertEquals("c", frame.shown());
    // The fourth press wraps round to 'a'. Nothing is committed because the key's character is
    // still pending.
    type('2');
    assertEquals("a", frame.shown());
    assertEquals("", frame.committed());
  }

  @Test
  public void anotherKeyOrAPauseCommits() throws InterruptedException
  {
    type('2');
    type('2');
    type('3');
    // '3' committed the "b" and shows its first character
    assertEquals("b", frame.committed());
    assertEquals("bd", frame.shown());
    pause();
    assertEquals("bd", frame.committed());
    // after the pause the same key starts a new character
    type('3');
    type('3');
    assertEquals("bde", frame.shown());
    pause();
    assertEquals("bde", frame.committed());
  }

  @Test
  public void aOneCharacterKeyTypedAgainAddsACharacter()
  {
    // Typed twice, this key gives two characters, so the second press adds a character rather than
    // replacing it.
    type('z');
    type('z');
    assertEquals("zz", frame.shown());
  }
}
