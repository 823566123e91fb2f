package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.pellevio.stub.NavServerStub;

/**
 * Route planning (RouteJob, -76 -> -75) against the server stand-in switched to paid by this test: the
 * client sends three points, MapLoader reads the answer into the route (TripRoute) and TripSaver stores it
 * for Continue last trip. The route must start and end at the points sent, pass the middle one as a
 * waypoint, and be as long as the legs between them.
 */
public class RoutePlanTest
{
  @Test
  public void routeThroughThreePoints() throws Exception
  {
    NavServerStub server = new NavServerStub(0).start();
    // The paid switch is static, so the finally block sets it back for later tests.
    NavServerStub.setPaid(true);
    try
    {
      new MidletHost(server).startSignedIn();

      GeoPoint[] sent = {new GeoPoint(52.2297, 21.0122), new GeoPoint(52.0, 21.8), new GeoPoint(51.7592, 19.4560)};
      WaypointList waypoints = new WaypointList();
      for (int i = 0; i < sent.length; i++)
      {
        waypoints.add(new MapPoint("P" + i, sent[i]));
      }
      // A one-element holder, because the anonymous listener can only write into the contents of a
      // final variable.
      final MapState[] loaded = new MapState[1];
      MapListener listener = new MapListener()
      {
        public void onResult(PropertyBag properties, PropertyBag preferences, PointList path)
        {
        }

        public void onProgress(int code, Object payload)
        {
        }

        public void onMap(MapState map, Object payload)
        {
          loaded[0] = map;
        }

        public void onStart()
        {
        }

        public void onStop()
        {
        }

        public void onDone()
        {
        }
      };
      // execute returns after onMap has run, as the next assertion requires.
      assertTrue(new RouteJob(waypoints, Float.NaN, listener, new AsyncMapCache(), true).execute());
      assertNotNull(loaded[0]);
      // TripSaver has stored the trip for Continue last trip.
      assertTrue(AppController.getInstance().getSession().getTripInfoStore().isMapAvailable());

      TripRoute route = loaded[0].getRoute();
      // Expected length: the sum of the two legs, P0 to P1 and P1 to P2.
      double length = 0;
      for (int i = 1; i < sent.length; i++)
      {
        length += GeoMath.distanceKm(sent[i - 1].latitude, sent[i - 1].longitude, sent[i].latitude, sent[i].longitude);
      }
      // Compared with the route's distance at point 0, within 1%.
      assertEquals(length, route.getDistanceAt(0), length / 100);

      IndexedSearch segments = loaded[0].getBaseLayer().getLayer();
      int last = route.getPointCount() - 1;
      // The first segment must begin at the start point, and the last segment must end at the end
      // point.
      assertEquals(sent[0], point(segments, route.getSegmentId(0), true));
      assertEquals(sent[2], point(segments, route.getSegmentId(last), false));
      int waypointSegments = 0;
      for (int i = 0; i < last; i++)
      {
        if (route.isWaypointSegment(i))
        {
          waypointSegments++;
          assertEquals(sent[1], point(segments, route.getSegmentId(i), false));
        }
      }
      // Exactly one waypoint segment, the one ending at the middle point.
      assertEquals(1, waypointSegments);
      MidletHost.stop();
    }
    finally
    {
      NavServerStub.setPaid(false);
      server.close();
    }
  }

  /** The first or last point of a route segment, to the client's fixed-point precision (about 1e-6 degrees). */
  private static GeoPoint point(IndexedSearch segments, int id, boolean first)
  {
    ManeuverInfo segment = new ManeuverInfo();
    segments.put(id, segment);
    NumericSource points = segment.getPoints();
    double[] xy = new double[2];
    // For the first point one read is enough. For the last point, reading goes on while more
    // points remain.
    do
    {
      points.process(xy);
    }
    while (!first && points.isReady());
    // xy holds x (longitude) then y (latitude), hence the swap. Rounding to 1e-5 lets GeoPoint
    // compare exactly, e.g. 21.0122003 becomes 21.0122.
    return new GeoPoint(Math.round(xy[1] * 1e5) / 1e5, Math.round(xy[0] * 1e5) / 1e5);
  }

  /**
   * Advancing at the route's end (no reset) where the last point is the recorded current position
   * (GpsRecord) leaves the index there, rather than recursing until the stack overflows.
   */
  @Test
  public void advanceAtEndOverRecordedPosition()
  {
    WaypointList waypoints = new WaypointList();
    waypoints.add(new MapPoint("P0", new GeoPoint(52.2297, 21.0122)));
    // The recorded current position is the last point, so advancing has nowhere further to go.
    waypoints.add(new GpsRecord("here"));
    waypoints.advance(false, false);
    assertEquals(1, waypoints.getCurrentIndex());
  }
}
