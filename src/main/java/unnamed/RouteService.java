/*
 * Contract for computing routes between two bounding boxes and for querying, resetting or stopping
 * the current route.
 */
package unnamed;

public interface RouteService {
   void reset();

   MapState[] computeRoutes(BoundingBox start, BoundingBox end);

   TripRoute getSession();

   MapState getCurrentRoute();

   void stop();

   MapState getRouteFor(GeoPoint point);
}
