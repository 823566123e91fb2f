/*
 * Collects batches of cell-change records, sends them to a server session as one request packet,
 * and keeps the returned table of cells to points for lookups. addCellChanges appends to a pending
 * array under pendingLock, and queuePending moves that array into the package queue. handle and
 * writeTo drain the queue through takePendingPackages, which yields packages only while active is
 * set. A response parsed by readFrom replaces positions and matchedCell. findPosition reads them,
 * falls back to the last matched cell for up to 90 seconds, and otherwise clears the table and
 * queues the pending changes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class CellPositionSync implements Persistable2, StepHandler {
    /**
     * Guards both pendingChanges and pendingPackages; every read or swap of either happens inside
     * it.
     */
    private Object pendingLock = new Object();
    /**
     * Replaced by a new array on each change rather than grown in place, so an array already
     * queued as a package is never altered afterwards.
     */
    private CellChangeInfo[] pendingChanges = new CellChangeInfo[0];
    private Vector pendingPackages = new Vector();
    /**
     * Keys are the cid objects from the last response and values are their points; readFrom and
     * findPosition lock on this table itself.
     */
    Hashtable positions = new Hashtable();
    /**
     * Either the last cell that findPosition found in the table or the first cid of the latest
     * response; null means no usable match.
     */
    private LongPair matchedCell;
    /**
     * Both times are in milliseconds and stay zero until the first sync or the first match.
     */
    private long lastSyncTime;
    private long lastMatchTime;
    private volatile boolean active;
    private SettingsStore settings;
    final DeviceTypeRegistry dictionary;

    public CellPositionSync(SettingsStore settings, DeviceTypeRegistry dictionary) {
        this.settings = settings;
        this.dictionary = dictionary;
    }

    public void enable() {
        this.active = true;
    }

    public void disable() {
        this.active = false;
    }

    /**
     * Returns true only when at least one package went out; false means nothing was queued or
     * sending is disabled.
     */
    public boolean handle(ServerSession exchanger) throws IOException, LoadException  {
        boolean result = false;
        result |= sendPackages(exchanger, takePendingPackages());
        return result;
    }

    public void addCellChanges(CellChangeInfo[] addedCellChanges) {
        // When the setting is absent, sending is on; when it is off, the changes are dropped, not
        // kept for later.
        boolean sendingPositionBackEnabled = settings.getBoolean("user.position_sending", true);
        if(!sendingPositionBackEnabled) {
            return;
        }
        synchronized(pendingLock) {
            int length = pendingChanges.length;
            int addedLength = addedCellChanges.length;
            // Concatenates old and new in order, e.g. 3 pending plus 2 added gives a 5-element
            // array with the added ones last.
            CellChangeInfo[] newArray = new CellChangeInfo[length + addedLength];
            System.arraycopy(pendingChanges, 0, newArray, 0, length);
            System.arraycopy(addedCellChanges, 0, newArray, length, addedLength);
            pendingChanges = newArray;
        }
        // Queues a package at once when no positions are known or the last sync is more than
        // 300000 ms (five minutes) old; a zero lastSyncTime always passes. Otherwise changes
        // accumulate until findPosition queues them.
        if(positions.isEmpty() || System.currentTimeMillis() - lastSyncTime > 300000L) {
            queuePending();
        }
    }

    /**
     * The whole pending array becomes one package; with nothing pending no empty package is
     * queued.
     */
    public void queuePending() {
        synchronized(pendingLock) {
            if(pendingChanges.length > 0) {
                pendingPackages.addElement(pendingChanges);
                pendingChanges = new CellChangeInfo[0];
            }
        }
    }

    /**
     * Sends with packet type -72; only a reply of type -71 is parsed as positions, but any
     * completed send returns true. The packages have already left the queue when this runs.
     */
    private boolean sendPackages(ServerSession exchanger, CellChangeInfo[][] packages) throws IOException, LoadException {
        if(packages != null && packages.length > 0) {
            this.writePackages(exchanger.startRequest(), packages);
            byte packetId = exchanger.sendPacket((byte)-72);
            if(packetId == -71) {
                this.readFrom(exchanger.openResponse());
            }
            return true;
        } else {
            return false;
        }
    }

    public void writeTo(DataOutputStream dos) throws IOException {
        // Unlike handle, it still writes when there is nothing to send, passing an empty package
        // array to writeAll.
        CellChangeInfo[][] packages = takePendingPackages();
        if(packages == null) {
            packages = new CellChangeInfo[0][];
        }
        writePackages(dos, packages);
    }

    private void writePackages(DataOutputStream dos, CellChangeInfo[][] packages) throws IOException {
        if(packages != null) {
            CellChangeInfo.writeAll(packages, dos);
        }
    }

    /**
     * Returns null, not an empty array, when inactive or the queue is empty; otherwise copies the
     * queue in order and empties it under the lock, so each package is taken once.
     */
    private CellChangeInfo[][] takePendingPackages() {
        CellChangeInfo[][] packages = (CellChangeInfo[][])null;
        synchronized(pendingLock) {
            if(active && pendingPackages.size() > 0) {
                packages = new CellChangeInfo[pendingPackages.size()][];
                pendingPackages.copyInto(packages);
                pendingPackages.removeAllElements();
            }
        }
        return packages;
    }

    /**
     * Expects a boolean flag and, if true, a PropertyBag whose "closest" and "cids" arrays are
     * parallel: point j belongs to cid j. A false flag leaves all state unchanged; an empty
     * "closest" clears only matchedCell and keeps the old table.
     */
    public void readFrom(DataInputStream dis) throws IOException {
        boolean receivePos = DataStreams.readBoolean(dis);
        if(receivePos) {
            try {
                PropertyBag props = PropertyBag.load((InputStream)dis);
                ResourceLoader[] points = props.getObjectArray("closest");
                ResourceLoader[] cids = props.getObjectArray("cids");
                if(points.length > 0) {
                    synchronized(positions) {
                        positions.clear();
                        // Resetting lastSyncTime here starts the 90-second window that
                        // findPosition checks.
                        matchedCell = (LongPair)cids[0];
                        lastSyncTime = System.currentTimeMillis();
                        // points must hold at least as many entries as cids.
                        for(int j = 0; j < cids.length; ++j) {
                            positions.put(cids[j], points[j]);
                        }
                    }
                } else {
                    matchedCell = null;
                }
            } catch(InstantiationException e) {
                throw new IOException(e.getMessage());
            }
        }
    }

    /**
     * Counts queued packages regardless of active, so takePendingPackages can still return null
     * when this is true.
     */
    public boolean isReady() {
        boolean hasPending;
        synchronized(pendingLock) {
            hasPending = pendingPackages.size() > 0;
        }
        return hasPending;
    }

    /**
     * A hit records the time and cell. On a miss the table is dropped, pending changes queued and
     * an empty GeoPoint returned when there is no matched cell, the last hit is over 90000 ms old,
     * or the last sync is. Otherwise the matched cell's point is returned. Example: sync at 0 s,
     * hit at 10 s, miss at 60 s returns the matched point; a miss at 120 s resets. queuePending
     * takes pendingLock while positions is held.
     */
    public GeoPoint findPosition(LongPair gcid) {
        long now = System.currentTimeMillis();
        GeoPoint result;
        synchronized(this.positions) {
            GeoPoint point = (GeoPoint)this.positions.get(gcid);
            if(point != null) {
                this.lastMatchTime = now;
                this.matchedCell = gcid;
            } else {
                long timeFromMatch = now - this.lastMatchTime;
                long timeFromSync = now - this.lastSyncTime;
                if(matchedCell == null || timeFromMatch > 90000L && lastMatchTime != 0L || timeFromSync > 90000L) {
                    queuePending();
                    matchedCell = null;
                    positions.clear();
                    point = new GeoPoint();
                } else {
                    point = (GeoPoint)this.positions.get(this.matchedCell);
                    // A zero lastMatchTime means no hit since start, so pending changes are only
                    // queued once a cell has matched.
                    if(lastMatchTime != 0L) queuePending();
                }
            }
            result = point;
        }
        return result;
    }

    public boolean hasPositions() {
        return !positions.isEmpty();
    }

    /**
     * With an empty dictionary the active flag is left as it was; otherwise success enables
     * sending and any load or IO failure disables it.
     */
    public void onOpened(ServerSession source) {
        if(!this.dictionary.isEmpty()) {
            try {
                new DictionaryExchangeHandler(this.dictionary).sendDictionaryRequest(source);
                enable();
            } catch(LoadException e) {
                disable();
            } catch(IOException e) {
                disable();
            }
        }
    }

    public void onClosed(ServerSession source) {
    }

    /**
     * Disabling keeps the queued packages; takePendingPackages leaves them in place until the flag
     * is set again.
     */
    public void onError(ServerSession source) {
        disable();
    }
}
