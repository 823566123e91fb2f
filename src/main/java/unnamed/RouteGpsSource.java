/*
 * Produces position fixes from route geometry rather than a receiver: index picks a junction from
 * 0 to getCount(), updatePosition builds a fix there from the bound segment, and pullGpsData hands
 * each fix out once. The lock on buffer separates the copy written by updatePosition from the copy
 * taken by pullGpsData, and fresh marks whether the buffered fix is still unread.
 */
package unnamed;

public class RouteGpsSource extends AbstractRouteGps {
   private int index;
   private final PositionState data = new PositionState();
   private final PositionState buffer = new PositionState();
   private boolean fresh;
   
   public RouteGpsSource(final TripRoute route, final IndexedSearch loader) {
      super(route, loader);
   }
   
   protected void connect() {
      this.index = 0;
      updatePosition();
   }

   protected void disconnect() {}
   
   /**
    * Returns 2 when a new fix was copied into out and 1 when nothing changed since the last call;
    * the sleep paces each poll.
    */
   protected byte pullGpsData(final PositionState out) throws InterruptedException {
      Thread.sleep(250);
      
      synchronized (this.buffer) {
         if (this.fresh) {
            this.buffer.copyTo(out);
            this.fresh = false;
            return 2;
         } else return 1;
      }
   }
   
   private void updatePosition() {
      // An index equal to getCount() stands for the end of the last segment, so that segment is
      // bound and its far end is used.
      final boolean lastPoint = (this.index == getCount());
      final int boundIndex = this.index - (lastPoint ? 1 : 0);
      
      bind(boundIndex);
      final NumericSource it = this.routeSegment.getPoints();
      final double[] startPoint = new double[2], startNextPoint = new double[2];
      it.process(startPoint);
      it.process(startNextPoint);
      // The end pair starts as copies of the first two points, so a two-point segment gets
      // endPrevPoint first and endPoint second.
      final double[] endPrevPoint = new double[] { startPoint[0], startPoint[1] }, endPoint = new double[] { startNextPoint[0], startNextPoint[1] };
      while (it.isReady()) {
         endPrevPoint[0] = endPoint[0];
         endPrevPoint[1] = endPoint[1];
         it.process(endPoint);
      }
      
      final double[] start, end;
      // Example with points A, B, C: when getDirection is true and this is not the last index, the
      // fix is at A with course A to B; at the last index it is at C with course B to C.
      if (lastPoint ^ getDirection(boundIndex)) {
         start = startPoint;
         end = startNextPoint;
      } else {
         start = endPoint;
         end = endPrevPoint;
      }
      
      data.position.longitude = start[0];
      data.position.latitude = start[1];
      final double[] from = lastPoint ? end : start, to = lastPoint ? start : end;
      data.course = GeoMath.bearing(from[0], from[1], to[0], to[1]);
      data.timestamp = System.currentTimeMillis();
      data.satellites = -1;
      
      synchronized (this.buffer) {
         data.copyTo(this.buffer);
         this.fresh = true;
      }
   }

   public void nextJunction() {
      if (this.index < this.getCount()) {
         this.index++;
         updatePosition();
      }
   }

   public void previousJunction() {
      if (this.index > 0) {
         this.index--;
         updatePosition();
      }
   }
}
