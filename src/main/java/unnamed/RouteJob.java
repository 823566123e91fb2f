/*
 * Sends a route request for the waypoints and unpacks the reply. On success it passes two property
 * bags to the target, saves the first chunked record as a trip and loads every remaining record
 * into a fresh map cache. That cache is then handed to the callback. The callback is marked ready
 * on every exit path, including errors.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RouteJob extends TripSaver {

    private final AsyncMapCache callback;

    public RouteJob(final WaypointList waypoints,
                    final float course,
                    final MapListener target,
                    final AsyncMapCache altJob,
                    final boolean addSurroundings) {
        // Works on a copy, so later changes to the caller's list do not affect the job.
        super(new WaypointList(waypoints), course, target, addSurroundings);
        callback = altJob;
    }

    @Override
    protected boolean doExecute() throws IOException, LoadException,
            ProblemException {
        
        final AppController context = AppController.getInstance();
        
        final StreamSource cache = newCache();
        try {
            onIncrement(-1);
            final DataOutputStream dos = connection.startRequest();
            final AppSettings userSettings = context.getSession();
            final SettingsStore registry = userSettings.getUserPointsRegistry();
            final byte id = writeTrip(dos, registry, false, waypoints, course, 0);
            final byte packetId = connection.sendPacket(id);
            final DataInputStream data = connection.openResponse();
            // Only packet id -75 is treated as success. Any other id is decoded as an error packet
            // and the method returns false.
            if (packetId == -75) {
                // The two bags are read in order from the same stream, before the chunked records
                // that follow them.
                final PropertyBag parameters = PropertyBag.load((InputStream) data);
                final PropertyBag descriptions = PropertyBag.load((InputStream) data);
                target.onResult(parameters, descriptions, waypoints);
                final ChunkedInputReader cis = new ChunkedInputReader(data);
                final int size = cis.getRecordCount();
                saveTrip(context, userSettings, registry, new DataInputStream(cis.nextRecord()),
                        target, addSurround, waypointCopy);
                // Starts at 1 because record 0 was consumed by saveTrip.
                for (int i = 1; i < size; i++) {
                    cache.load(cis.nextRecord());
                }
                callback.setCache(cache);
                return true;
            } else {
                PacketErrors.readErrorPacket(data, packetId);
                return false;
            }
        } catch (InstantiationException e) {
            // Rewrapped because doExecute declares IOException but not InstantiationException.
            throw new IOException(e.toString());
        } finally {
            // Runs after success, failure or exception, so anything waiting on the callback is
            // always released.
            callback.markReady();
        }
    }

    private StreamSource newCache() {
        return new MapCache();
    }
}
