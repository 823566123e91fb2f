/*
 * Collects GPS fixes from the route event callbacks and uploads them in delta-encoded batches
 * through a ServerSession. onPointSelected samples new fixes and sets flushPending on size, age or
 * idle thresholds. isReady exposes that flag, and handle then takes a snapshot under the buffer
 * lock and sends it. The buffer is emptied whenever the filter rejects reporting. All buffer and
 * flag changes happen under the buffer's monitor.
 */
package unnamed;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
 * Buffers GPS positions and sends them to the server in compact batches.
 */
public class PositionBatcher implements RouteEventListener, StepHandler {
    private long lastSentTime;
    private final Vector buffer = new Vector(500);
    private volatile boolean flushPending;
    private final PositionFilter filter;

    public PositionBatcher(PositionFilter filter) {
        this.filter = filter;
    }

    /*
     * Pushes buffered data into the server.
     */
    public boolean handle(ServerSession exchanger) throws IOException,
            LoadException {
        // When reporting is not accepted, isReportable has already discarded the buffer, so stale
        // fixes are never sent later.
        if (!isReportable()) {
            return false;
        }
        LocationFix[] localBufferCopy;
        // The copy is taken under the lock and sent outside it, so network I/O does not block new
        // fixes. flushPending is only set while the buffer holds entries, so the copy is never
        // empty.
        synchronized (buffer) {
            int size = buffer.size();
            if (flushPending) {
                localBufferCopy = new LocationFix[size];
                buffer.copyInto(localBufferCopy);
                buffer.setSize(0);
                flushPending = false;
            } else {
                localBufferCopy = null;
            }
        }
        if (localBufferCopy != null) {
            sendBatch(exchanger, localBufferCopy);
            return true;
        }
        return false;
    }

    private boolean isReportable() {
        boolean disabled = false;
        if (disabled) {
        } else if (this.filter.accepts()) {
            return true;
        }
        synchronized (buffer) {
            buffer.setSize(0);
            flushPending = false;
        }
        return false;
    }

    private void sendBatch(ServerSession exchanger,
            LocationFix[] localBufferCopy) throws IOException, LoadException {
        // Packet layout: the user id as UTF (an empty string when null), the encoded positions,
        // then the send time, sent as packet type -31.
        DataOutputStream dos = exchanger.startRequest();
        String userId = AppController.getInstance().getSession().getTripStore().getIdentifier();
        DataStreams.writeUtf(dos, userId == null ? "" : userId);
        writePositions(localBufferCopy, dos);
        dos.writeLong(System.currentTimeMillis());
        exchanger.sendPacket((byte) -31);
    }

    public void onPointSelected(boolean isNew, GeoPoint position,
            float fpCourse, float fpSpeed, GpsReceiver source) {
        long now = System.currentTimeMillis();
        // New fixes are kept at most once per 5000 ms. The buffer is capped at 500 by dropping the
        // oldest, and a flush is requested above 400 entries or when the oldest entry is over
        // 300000 ms old.
        if (isNew) {
            if (now - lastSentTime > 5000) {
                lastSentTime = now;
                synchronized (buffer) {
                    if (buffer.size() >= 500) {
                        buffer.removeElementAt(0);
                    }
                    long gpsUtcTime = source.getRecentData().accuracy;
                    buffer.addElement(new LocationFix(
                        now, gpsUtcTime, position));
                    if (buffer.size() > 400) {
                        flushPending = true;
                    } else if (now - ((LocationFix) buffer.firstElement()).timestamp > 300000)
                    {
                        flushPending = true;
                    }
                }
            }
        } else if (now - lastSentTime > 90000) {
            synchronized (buffer) {
                if (buffer.size() > 0) {
                    flushPending = true;
                }
            }
        }
    }

    public void onIndexSelected(int eventCode, GpsReceiver source) {
    }

    public void onNameSelected(String data, GpsReceiver source) {
    }

    /**
     * The first entry is written in full. Each later field is one byte relative to the last fully
     * written value, not the previous entry, and the reference changes only when a value
     * overflows. -128 is the escape marker, followed by the full value. Times are biased by 127,
     * e.g. 2500 ms gives 25 and byte -102. Coordinates use units of 100, e.g. +12345 gives byte
     * 123.
     */
    static final void writePositions(LocationFix[] positions,
            DataOutput os) throws IOException {
        os.writeShort(positions.length);
        LocationFix entry0 = positions[0];
        long lastSentWholeTime = entry0.timestamp;
        os.writeLong(lastSentWholeTime);
        long lastSentWholeUTCTime = entry0.timestampUTC;
        os.writeLong(lastSentWholeUTCTime);
        int lastSentWholeLon = entry0.longitude;
        os.writeInt(lastSentWholeLon);
        int lastSentWholeLat = entry0.latitude;
        os.writeInt(lastSentWholeLat);
        for (int i = 1; i < positions.length; i++) {
            LocationFix entry = positions[i];
            long time = entry.timestamp;
            int timeDiff = (int) (time - lastSentWholeTime) / 100;
            // The bias maps 0..254 onto -127..127, leaving -128 free as the marker.
            if (timeDiff < 255) {
                os.writeByte((byte) (timeDiff - 127));
            } else {
                os.writeByte(-128);
                os.writeLong(time);
                lastSentWholeTime = time;
            }
            long utcTime = entry.timestampUTC;
            int utcTimeDiff = (int) (utcTime - lastSentWholeUTCTime) / 1000;
            if (utcTimeDiff < 255) {
                os.writeByte((byte) (utcTimeDiff - 127));
            } else {
                os.writeByte(-128);
                os.writeLong(utcTime);
                lastSentWholeUTCTime = utcTime;
            }
            int lon = entry.longitude;
            int lonDiff = (lon - lastSentWholeLon) / 100;
            // The range -127..127 also leaves -128 free for the marker.
            if (Math.abs(lonDiff) <= 127) {
                os.writeByte((byte) lonDiff);
            } else {
                os.writeByte(-128);
                os.writeInt(lon);
                lastSentWholeLon = lon;
            }
            int lat = entry.latitude;
            int latDiff = (lat - lastSentWholeLat) / 100;
            if (Math.abs(latDiff) <= 127) {
                os.writeByte((byte) latDiff);
            } else {
                os.writeByte(-128);
                os.writeInt(lat);
                lastSentWholeLat = lat;
            }
        }
    }

    public boolean isReady() {
        synchronized (buffer) {
            return flushPending;
        }
    }

    public void onDataReady(PlaceInfo location) {
    }

    public String toString() {
        return super.toString();
    }
}
