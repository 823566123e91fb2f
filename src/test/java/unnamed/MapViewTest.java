package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The map screen on the MIDlet started in MicroEmulator's Headless host (as StartupTest).
 */
public class MapViewTest
{
  private MapView view;

  @Before
  public void startMidlet() throws Exception
  {
    new MidletHost().start();
    view = MapView.createType4(AppController.getInstance());
  }

  @After
  public void stopMidlet() throws Exception
  {
    MidletHost.stop();
  }

  /**
   * A phone key reaches the map action HelpMenu.keyMappings gives it, through MapView's own key handling:
   * '6' rotates the map right (action 2, a numeric key acts on its release), '#' turns it north up (13).
   */
  @Test
  public void keysReachTheirMapActions()
  {
    // A numeric key acts on release. Pressing leaves the rotation at 0, and releasing turns it by
    // π/8, which is 22.5 degrees.
    view.keyPressed('6');
    assertEquals(0f, MapView.getState(view).rotation, 0f);
    view.keyReleased('6');
    assertEquals((float) (Math.PI / 8), MapView.getState(view).rotation, 1e-6f);
    // '#' acts on press and resets the rotation to north up.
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

  /** The details text (PlaceDetails' items, as PoiInfoPanel lays them out) that fits the width takes one line. */
  @Test
  public void detailsTextThatFitsTakesOneLine()
  {
    String text = "Open daily 9-17";
    LinkedTextLayout layout = new LinkedTextLayout(new PackedText[] {new PackedText(text, new char[] {0, 0, (char) text.length()})});
    Font font = Font.getDefaultFont();
    layout.setFont(font);
    // Ten pixels of slack keep the text from wrapping, so the content is exactly one font height
    // tall.
    layout.setMaxContentWidth(font.stringWidth(text) + 10);
    assertEquals(font.getHeight(), layout.getContentHeight());
  }
}
