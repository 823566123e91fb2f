/*
 * Obtains the clock offset between this device and the server. A location arrives from the
 * navigation layer callbacks or from onFallbackLocation and is stored in pendingLocation, and the
 * object queues itself as an idle worker on the server link. handle then sends the location, local
 * UTC time and time zone, and stores any "offset" in the reply as timeShift, which getServerTime
 * adds to the local clock. syncClock and getLocalTimeEstimate keep a separate offset of their own.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

public class ServerTimeSync implements RouteEventListener, StepHandler {

    private final AppController context;
    /**
     * The volatile fields are read and written without locking; volatile makes each write visible
     * to other threads.
     */
    private volatile long timeShift;
    private long localClockOffset;
    private volatile PlaceInfo pendingLocation; 

    public ServerTimeSync(final AppController context) {
        this.context = context;
    }
    
    public final long getTimeShift() {
        return timeShift;
    }

    public final void setTimeShift(final long timeShift) {
        this.timeShift = timeShift;
    }

    /**
     * Example: a local clock of 1000 and a timeShift of 250 give 1250.
     */
    public final long getServerTime() {
        return System.currentTimeMillis() + getTimeShift();
    }
    
    /**
     * Example: local 1000 and server 400 store 600, so getLocalTimeEstimate returns the local time
     * minus 600.
     */
    public void syncClock(final long serverTime) {
        localClockOffset = System.currentTimeMillis() - serverTime;
    }

    public long getLocalTimeEstimate() {
        return System.currentTimeMillis() - localClockOffset;
    }

    public void resetTimeShift() {
        timeShift = 0;
    }

    /** Navigation Layer Route listener method */
    public void onPointSelected(final boolean isNew, final GeoPoint position, 
       final float fCourse, final float fSpeed, final GpsReceiver source) {
       // Unregisters first, so only the first such event triggers a sync.
       context.getNavigationLayer().removeListener(this);
       requestTimeSync(position);
    }
    
    /** Navigation Layer Route listener method */
    public void onIndexSelected(int eventCode, GpsReceiver source) {
    }

    /** Navigation Layer Route listener method */
    public void onNameSelected(String data, GpsReceiver source) {
    }

    /** Navigation Layer Route listener method */
    public void onDataReady(final PlaceInfo location) {
       context.getNavigationLayer().removeListener(this);
       requestTimeSync(location);
    }

    private void requestTimeSync(final PlaceInfo location) {
        // Set before queuing, so handle reads this location.
        pendingLocation = location;
        context.getServerLink().addIdleWorker(this);
    }
    
    public void onFallbackLocation(final PlaceInfo location) {
       PlaceInfo loc = location;
       // An invalid location is replaced by the current map center.
       if (!loc.isValid()) {
          final GeoPoint point = new GeoPoint();
          context.fillMapCenter(point);
          loc = point;
       }
       requestTimeSync(loc);
    }

    public boolean handle(final ServerSession exchanger) throws IOException, LoadException {
        // Removes itself at once, so each request is sent a single time.
        context.getServerLink().removeIdleWorker(this);
        final PlaceInfo loc = pendingLocation;
        {
            final PropertyBag prop = new PropertyBag();
            prop.put("lat", loc.getLatitude());
            prop.put("lon", loc.getLongitude());
            prop.put("utc", System.currentTimeMillis());
            final TimeZone tz = TimeZone.getDefault();
            prop.put("tzid", tz.getID());
            prop.put("tz.off", tz.getRawOffset());
            prop.put("tz.dst", tz.useDaylightTime());
            prop.save(exchanger.startRequest());
        }
        final byte packetId =
           exchanger.sendPacket((byte) -27);
        final DataInputStream dis = exchanger.openResponse();
        // Only a reply with packet id -26 is parsed; a reply without "offset" leaves timeShift
        // unchanged.
        if (packetId == -26) {
            try {
                final PropertyBag result = PropertyBag.load((InputStream) dis);
                if (result.containsKey("offset")) {
                    final long offset = result.getLong("offset");
                    setTimeShift(offset);
                }
            } catch (InstantiationException e) {
                // Only the message of the load failure is kept.
                throw new IOException(e.getMessage());
            }
        }
        return true;
    }

    public boolean isReady() {
        return true;
    }

}
