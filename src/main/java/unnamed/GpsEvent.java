package unnamed;

/**
 * The Class GpsEvent.
 */
final class GpsEvent {

   /** The Constant TYPE_STATUS_CHANGED. */
   private static final int TYPE_STATUS_CHANGED = 0;

   /** The Constant TYPE_POSITION_UPDATED. */
   private static final int TYPE_POSITION_UPDATED = 1;

   /** The Constant TYPE_UNSUPPORTED_SENTENCE. */
   private static final int TYPE_UNSUPPORTED_SENTENCE = 2;

   /** The Constant TYPE_ESTIMATED_POSITION. */
   private static final int TYPE_ESTIMATED_POSITION = 3;

   /** The type. */
   private final int type;

   /** The payload. */
   private final Object payload;

   /** The timestamp. */
   public final long timestamp;

   /** The has priority. */
   public final boolean hasPriority;

   /**
    * Instantiates a new gps event.
    * 
    * @param type
    *           the type
    * @param payload
    *           the payload
    * @param priority
    *           the priority
    */
   private GpsEvent(int type, Object payload, boolean priority) {
      // The creation time is stamped here, so an event keeps the time it was built, not the time
      // it is dispatched.
      this.type = type;
      this.payload = payload;
      this.hasPriority = priority;
      this.timestamp = System.currentTimeMillis();
   }

   /**
    * Instantiates a new gps event.
    * 
    * @param status
    *           the status
    */
   public GpsEvent(int status) {
      // Every status event has priority except status 5. The boxed value is unboxed again in
      // dispatch.
      this(TYPE_STATUS_CHANGED, new Integer(status), status != 5);
   }

   /**
    * Instantiates a new gps event.
    * 
    * @param valid
    *           the valid
    * @param pos
    *           the pos
    */
   public GpsEvent(boolean valid, PositionState pos) {
      // The position is flattened into four doubles in the order latitude, longitude, course,
      // speed. Dispatch reads them back by these indexes and narrows course and speed to float.
      this(TYPE_POSITION_UPDATED, new Object[] { valid ? Boolean.TRUE : Boolean.FALSE,
            new double[] { pos.position.latitude, pos.position.longitude, pos.course, pos.speed } }, false);
   }

   /**
    * Instantiates a new gps event.
    * 
    * @param event
    *           the event
    */
   public GpsEvent(GpsEvent event) {
      // The copy keeps the source's timestamp instead of taking a new time, and it shares the same
      // payload object.
      this.type = event.type;
      this.payload = event.payload;
      this.hasPriority = event.hasPriority;
      this.timestamp = event.timestamp;
   }

   /**
    * Instantiates a new gps event.
    * 
    * @param pi
    *           the pi
    */
   public GpsEvent(PlaceInfo pi) {
      this(TYPE_ESTIMATED_POSITION, pi, true);
   }

   /**
    * Dispatch.
    * 
    * @param listener
    *           the listener
    * @param source
    *           the source
    */
   protected void dispatch(RouteEventListener listener, GpsReceiver source) {
      // Each type has its own payload shape, so each cast must match the constructor that built
      // the event. An unknown type is ignored.
      switch (type) {
         case TYPE_STATUS_CHANGED: {
            Integer value = (Integer) payload;
            listener.onIndexSelected(value.intValue(), source);
            break;
         }
         case TYPE_POSITION_UPDATED: {
            Object obj[] = (Object[]) payload;
            Boolean value = (Boolean) obj[0];
            double values[] = (double[]) obj[1];
            listener.onPointSelected(value.booleanValue(), new GeoPoint(values[0], values[1]), (float) values[2],
                  (float) values[3], source);
            break;
         }

         case TYPE_UNSUPPORTED_SENTENCE:
            listener.onNameSelected((String) payload, source);
            break;

         case TYPE_ESTIMATED_POSITION:
            listener.onDataReady((PlaceInfo) payload);

            break;
      }
   }

   private String[] typeNames = {
         "TYPE_STATUS_CHANGED",
         "TYPE_POSITION_UPDATED",
         "TYPE_UNSUPPORTED_SENTENCE",
         "TYPE_ESTIMATED_POSITION"
   };

   public String toString() {
      return super.toString();
   }
}
