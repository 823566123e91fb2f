package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The map screen (J9, J1) on the MIDlet started in MicroEmulator's Headless host (as StartupTest).
 */
public class MapViewTest
{
  private MapView view;

  @Before
  public void startMidlet() throws Exception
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
    view = MapView.createType4(AppController.getInstance());
  }

  @After
  public void stopMidlet() throws Exception
  {
    MIDletBridge.getMIDletAccess().destroyApp(true);
  }

  /**
   * A phone key reaches the map action HelpMenu.keyMappings gives it, through MapView's own key handling:
   * '6' rotates the map right (action 2, a numeric key acts on its release), '#' turns it north up (13).
   */
  @Test
  public void keysReachTheirMapActions()
  {
    view.keyPressed('6');
    assertEquals(0f, MapView.getState(view).rotation, 0f);
    view.keyReleased('6');
    assertEquals((float) (Math.PI / 8), MapView.getState(view).rotation, 1e-6f);
    view.keyPressed('#');
    assertEquals(0f, MapView.getState(view).rotation, 0f);
  }

  /** A GPS update (GpsEvent: latitude, longitude, course, speed) hands its course to the route tracker. */
  @Test
  public void gpsCourseReachesRouteTracker()
  {
    RouteController manager = AppController.getInstance().getMapController();
    RouteController.setTracker(manager, new RouteTracker(manager, RouteController.getTrackerSettings(manager)));
    view.onPointSelected(true, new GeoPoint(52.23, 21.01), 90f, 14f, null);
    assertEquals(90f, manager.getTrackerCourse(), 0f);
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
