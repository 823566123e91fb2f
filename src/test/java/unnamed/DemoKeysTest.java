package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.pellevio.stub.NavServerStub;

/**
 * Navigation demo against the server stand-in switched to paid by this test: the route that the demo map
 * (type 3) asks for is driven by RouteGpsSimulator at 12 m/s; while it drives, the up and down keys make it
 * 3 m/s faster or slower, which its next positions carry (in km/h).
 */
public class DemoKeysTest
{
  @Test
  public void upAndDownChangeTheDemoSpeed() throws Exception
  {
    NavServerStub server = new NavServerStub(0).start();
    // The paid flag is static, so it is reset in finally to keep other tests unpaid.
    NavServerStub.setPaid(true);
    try
    {
      new MidletHost(server).startSignedIn();

      AppController context = AppController.getInstance();
      RouteController manager = context.getMapController();
      MapView view = MapView.createType3(context);
      manager.setView(view);
      manager.setBrowsing(false, view);
      WaypointList waypoints = new WaypointList();
      waypoints.add(new MapPoint("A", new GeoPoint(52.2297, 21.0122)));
      waypoints.add(new MapPoint("B", new GeoPoint(51.7592, 19.4560)));
      manager.requestNavigation(waypoints, Float.NaN);
      // The view's GPS source is read through reflection.
      Field gps = MapView.class.getDeclaredField("gps");
      gps.setAccessible(true);
      // 12 m/s is 43.2 km/h, because the factor is 3.6.
      assertEquals(12 * 3.6f, awaitSpeed(gps, view, 12 * 3.6f), 0.01f);

      // Up, up, then down gives 12 + 3 + 3 - 3 = 15 m/s, which is 54 km/h.
      view.keyPressed(view.getKeyCode(Canvas.UP));
      view.keyPressed(view.getKeyCode(Canvas.UP));
      view.keyPressed(view.getKeyCode(Canvas.DOWN));
      assertEquals(15 * 3.6f, awaitSpeed(gps, view, 15 * 3.6f), 0.01f);
      ((GpsFacade) gps.get(view)).dispose();
      MidletHost.stop();
    }
    finally
    {
      NavServerStub.setPaid(false);
      server.close();
    }
  }

  /** The speed of the view's GPS source once it is the one expected (20 s at most), else the last one. */
  private static float awaitSpeed(Field gps, MapView view, float expected) throws Exception
  {
    float speed = Float.NaN;
    // Written with a negation so a NaN speed keeps the loop going, since every comparison with NaN
    // is false. 200 × 100 ms makes 20 s.
    for (int i = 0; i < 200 && !(Math.abs(speed - expected) <= 0.01f); i++)
    {
      Thread.sleep(100);
      GpsFacade source = (GpsFacade) gps.get(view);
      speed = source instanceof RouteGpsSimulator ? source.getCurrentSpeed() : Float.NaN;
    }
    return speed;
  }
}
