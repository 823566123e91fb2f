package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The start (jobs.md section 1): MicroEmulator's Headless host starts the MIDlet (PelleVio.jad,
 * in-memory RMS) and the main menu is reached. The settings store is seeded as a previous run that
 * passed the first-run wizard leaves it (user.wizard_passed), so no server is needed.
 */
public class StartupTest
{
  @Test
  public void startReachesMainMenu() throws Exception
  {
    boolean inMenu = startToMainMenu(false);
    MIDletBridge.getMIDletAccess().destroyApp(true);
    assertTrue("main menu not reached", inMenu);
  }

  /** Settings > GPS > Automatic GPS connection (user.auto_gps): the start connects the GPS (an NMEA replay). */
  @Test
  public void startWithAutoGpsHasFix() throws Exception
  {
    File track = File.createTempFile("track", ".nmea");
    track.deleteOnExit();
    PrintWriter out = new PrintWriter(new FileWriter(track));
    for (int i = 0; i < 30; i++)
    {
      out.println("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,150624,003.1,W*61");
    }
    out.close();
    System.setProperty("pellevio.gps.nmea", track.getPath());
    try
    {
      assertTrue("main menu not reached", startToMainMenu(true));
      boolean fix = false;
      for (int i = 0; i < 100 && !fix; i++)
      {
        Thread.sleep(100);
        fix = AppController.getInstance().getMapModel().isAvailable();
      }
      MIDletBridge.getMIDletAccess().destroyApp(true);
      assertTrue("no GPS fix after the start", fix);
    }
    finally
    {
      System.clearProperty("pellevio.gps.nmea");
    }
  }

  private static boolean startToMainMenu(boolean autoGps) throws Exception
  {
    System.setProperty("java.awt.headless", "true");
    Field field = Headless.class.getDeclaredField("emulator");
    field.setAccessible(true);
    Common emulator = (Common) field.get(new Headless());
    emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--usesystemclassloader",
        "--propertiesjad", "PelleVio.jad", "com.pellevio.PelleVioBootstrap"})),
        new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
        J2SEDevice.class);

    SettingsStore registry = new SettingsStore(new RecordStoreFileSystem());
    registry.setLong("user.wizard_passed", 1L);
    registry.setBoolean("user.auto_gps", autoGps);
    registry.save3();

    emulator.initMIDlet(true);
    boolean inMenu = false;
    for (int i = 0; i < 300 && !inMenu; i++)
    {
      Thread.sleep(100);
      inMenu = inMainMenu();
    }
    return inMenu;
  }

  /** The MainMenu thread waits in the main menu's list (runMenuLoop -> ListDialogScreen.getSource). */
  private static boolean inMainMenu()
  {
    Thread[] threads = new Thread[Thread.activeCount() + 8];
    int n = Thread.enumerate(threads);
    for (int i = 0; i < n; i++)
    {
      if (threads[i] instanceof MainMenuThread)
      {
        String trace = Arrays.toString(threads[i].getStackTrace());
        return trace.contains("MainMenuThread.runMenuLoop") && trace.contains("ListDialogScreen.getSource");
      }
    }
    return false;
  }
}
