package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import com.pellevio.stub.NavServerStub;

/**
 * The tests' start of the MIDlet in MicroEmulator's Headless host (PelleVio.jad, in-memory RMS): the settings
 * store is seeded first, as a previous run that passed the first-run wizard leaves it (user.wizard_passed),
 * then the MIDlet starts and the test waits for its main menu.
 */
final class MidletHost
{
  private final Common emulator;

  /** The settings store the MIDlet reads at its start; saved by start(). */
  final SettingsStore settings;

  MidletHost() throws Exception
  {
    // Set before the emulator is built, so AWT runs without a display.
    System.setProperty("java.awt.headless", "true");
    // The Common inside Headless is taken through reflection and started directly.
    Field field = Headless.class.getDeclaredField("emulator");
    field.setAccessible(true);
    emulator = (Common) field.get(new Headless());
    // "--rms memory" keeps the record stores out of files.
    emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--usesystemclassloader",
        "--propertiesjad", "PelleVio.jad", "com.pellevio.PelleVioBootstrap"})),
        new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
        J2SEDevice.class);
    settings = new SettingsStore(new RecordStoreFileSystem());
    // Marks the first-run wizard as passed, so the MIDlet goes straight to its main menu.
    settings.setLong("user.wizard_passed", 1L);
  }

  /** The server is the stand-in given; GPRS is allowed when roaming. */
  MidletHost(NavServerStub server) throws Exception
  {
    this();
    settings.setBoolean("user.roaming.gprs", true);
    settings.setString("serversList", "socket://127.0.0.1:" + server.getPort());
  }

  /** Saves the settings, starts the MIDlet and waits (30 s at most) for its main menu; whether it was reached. */
  boolean start() throws Exception
  {
    // Saved before initMIDlet because the MIDlet reads the store as it starts.
    settings.saveQuietly();
    emulator.initMIDlet(true);
    boolean inMenu = false;
    // 300 × 100 ms makes 30 s.
    for (int i = 0; i < 300 && !inMenu; i++)
    {
      Thread.sleep(100);
      inMenu = inMainMenu();
    }
    return inMenu;
  }

  /** start(), then signs in as a new user of the stand-in (HandshakeExchange, LoginRequest); the user id. */
  String startSignedIn() throws Exception
  {
    start();
    HandshakeExchange newUser = new HandshakeExchange();
    assertTrue(newUser.execute());
    assertTrue(new LoginRequest(newUser.getSessionId(), newUser.getSessionToken()).execute());
    return newUser.getSessionId();
  }

  static void stop() throws Exception
  {
    MIDletBridge.getMIDletAccess().destroyApp(true);
  }

  /** The MainMenu thread waits in the main menu's list (runMenuLoop -> ListDialogScreen.getSource). */
  private static boolean inMainMenu()
  {
    // The extra room covers threads started between activeCount and enumerate, since enumerate
    // drops any that do not fit.
    Thread[] threads = new Thread[Thread.activeCount() + 8];
    int n = Thread.enumerate(threads);
    for (int i = 0; i < n; i++)
    {
      if (threads[i] instanceof MainMenuThread)
      {
        String trace = Arrays.toString(threads[i].getStackTrace());
        // Only the first MainMenuThread found is checked.
        return trace.contains("MainMenuThread.runMenuLoop") && trace.contains("ListDialogScreen.getSource");
      }
    }
    return false;
  }
}
