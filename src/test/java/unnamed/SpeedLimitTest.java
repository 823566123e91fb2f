package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.pellevio.stub.NavServerStub;

/**
 * Speed-limit warning in guidance on a route planned by the stand-in (paid by this test) at 50 km/h, with the
 * warning level at 10 km/h: the guidance tracker (NavigationWarningTracker, a RouteTracker) shows the limit sign of
 * the segment it is on (the route's META, the signs of the start-up sync) at each update and, driving at 100 km/h,
 * sounds the warning ("slow down"); at 40 km/h it does not.
 */
public class SpeedLimitTest
{
  @Test
  public void overTheLimitWarns() throws Exception
  {
    File audio = File.createTempFile("audio", ".out");
    System.setProperty("pellevio.audio.out", audio.getPath());
    NavServerStub server = new NavServerStub(0).start();
    // The paid switch is static, so the finally block sets it back.
    NavServerStub.setPaid(true);
    try
    {
      MidletHost host = new MidletHost(server);
      // Seeded in the host's settings before the MIDlet starts.
      host.settings.setLong("speed.limit.warning.level", 2);
      host.startSignedIn();
      AppController app = AppController.getInstance();
      // Downloads the English voice so that the warning can be spoken.
      assertTrue(new SoundResourceTask(new ExtResourceCache(app.getFileSystem()), "en.def", null).execute());
      app.ensureScreenDisplay();

      WaypointList waypoints = new WaypointList();
      waypoints.add(new MapPoint("A", new GeoPoint(52.2297, 21.0122)));
      waypoints.add(new MapPoint("B", new GeoPoint(52.0, 21.8)));
      // the route reaches the route controller as a planned trip (TripLoadListener): guidance with its tracker
      RouteController manager = app.getMapController();
      MapListener trip = new TripLoadListener(manager);
      assertTrue(new RouteJob(waypoints, Float.NaN, trip, new AsyncMapCache(), true).execute());
      // TripLoadListener gave the route to the controller. Its tracker must be the kind that
      // warns.
      RouteTracker tracker = RouteController.getTracker(manager);
      assertTrue(tracker instanceof NavigationWarningTracker);
      final Vector signs = new Vector();
      tracker.setListener(new LabelSink()
      {
        public void onText(String text)
        {
        }

        public void onItem(OverlayImage item)
        {
          signs.addElement(item);
        }
      });
      GeoPoint onRoute = new GeoPoint(52.2067, 21.0910); // a tenth of the way, on the first segment
      // 40 km/h is under the 50 km/h limit, so no sound may follow.
      tracker.update(onRoute, Float.NaN, 40, null);
      tracker.update(onRoute, Float.NaN, 40, null);
      // Leaves a second for any sound to be written before checking that there is none.
      Thread.sleep(1000);
      assertEquals(1, signs.size());
      assertNotNull(signs.elementAt(0));
      assertEquals(0, Files.readAllLines(audio.toPath()).size());

      // 100 km/h is over the limit by more than the 10 km/h warning level.
      tracker.update(onRoute, Float.NaN, 100, null);
      tracker.update(onRoute, Float.NaN, 100, null);
      List lines = Files.readAllLines(audio.toPath());
      // Polls for up to 5 s for the warning line.
      for (int i = 0; i < 50 && lines.isEmpty(); i++)
      {
        Thread.sleep(100);
        lines = Files.readAllLines(audio.toPath());
      }
      // One more sign from the faster updates, and a single warning sound.
      assertEquals(2, signs.size());
      assertEquals(1, lines.size());
      assertTrue(lines.get(0).toString(), lines.get(0).toString().endsWith(": slow_down pause"));
      MidletHost.stop();
    }
    finally
    {
      NavServerStub.setPaid(false);
      server.close();
      audio.delete();
    }
  }
}
