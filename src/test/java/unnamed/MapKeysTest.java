package unnamed;

import static org.junit.Assert.assertEquals;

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
 * The map's keys (J9): a phone key reaches the map menu action that HelpMenu.keyMappings gives it,
 * through MapView's own key handling (key translation, the key bindings of MenuActionMap, dispatch).
 * '6' rotates the map right (action 2, a numeric key acts on its release), '#' turns it north up (13).
 */
public class MapKeysTest
{
  @Test
  public void keysReachTheirMapActions() throws Exception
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
    registry.save3();
    emulator.initMIDlet(true);
    for (int i = 0; i < 300 && !started(); i++)
    {
      Thread.sleep(100);
    }
    try
    {
      MapView view = MapView.createType4(AppController.getInstance());
      view.keyPressed('6');
      assertEquals(0f, MapView.getState(view).rotation, 0f);
      view.keyReleased('6');
      assertEquals((float) (Math.PI / 8), MapView.getState(view).rotation, 1e-6f);
      view.keyPressed('#');
      assertEquals(0f, MapView.getState(view).rotation, 0f);
    }
    finally
    {
      MIDletBridge.getMIDletAccess().destroyApp(true);
    }
  }

  private static boolean started()
  {
    Thread[] threads = new Thread[Thread.activeCount() + 8];
    int n = Thread.enumerate(threads);
    for (int i = 0; i < n; i++)
    {
      if (threads[i] instanceof MainMenuThread)
      {
        return Arrays.toString(threads[i].getStackTrace()).contains("MainMenuThread.runMenuLoop");
      }
    }
    return false;
  }
}
