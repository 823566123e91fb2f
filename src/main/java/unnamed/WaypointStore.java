/*
 * Persists a waypoint list, its active index and a bag of dates as three separate entries in a
 * file store. The PersistentObject stream hooks readData and writeData do nothing; load and save
 * do the work instead. load reads the list, which first reads the saved active index to rebuild
 * itself, and then reads the dates. save writes the list, then the index taken from the list, then
 * the dates. When opening an entry throws NavigationException, the read falls back to an empty
 * list, index 0 or null dates.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Manages persistent storage for waypoint route and timestamp data.
 * Handles both reading and writing of navigation waypoints and their associated metadata.
 */
public class WaypointStore extends PersistentObject implements WaypointListener {

    /**
     * Null after load if the dates entry cannot be opened or PropertyBag.load throws
     * InstantiationException; resetDates replaces it with an empty bag.
     */
    private volatile PropertyBag dates;
    private WaypointList waypoints;

    public WaypointStore(AbstractFileStore fileSystem) {
        super("nx.waypoints", fileSystem);
    }

    /**
     * Rewrites only the index entry, leaving the list and dates as last saved, and drops a failed
     * write so selection never throws.
     */
    public void onSelect(int activeWaypoint) {
        try {
            writeActiveWaypoint(activeWaypoint);
        } catch (IOException ignored) {
        }
    }

    private synchronized WaypointList readWaypoints() throws IOException {
        try {
            InputStream is = fileSystem.openInput("nx.waypoints");
            DataInputStream dis = new DataInputStream(is);
            try {
                // The index is read from its own entry while the list stream is still open; both
                // methods are synchronized on this object, so this nested call reenters the lock
                // it already holds.
                final int activeWaypoint = readActiveWaypoint();
                return new WaypointList(dis, activeWaypoint);
            } finally {
                DataStreams.closeInputQuietly(dis);
            }
        } catch (NavigationException e) {
            return new WaypointList();
        }
    }

    private synchronized void writeWaypoints(WaypointList waypoints) throws IOException {
        OutputStream os = fileSystem.openOutput("nx.waypoints");
        DataOutputStream dos = new DataOutputStream(os);
        try {
            waypoints.write(dos);
        } finally {
            DataStreams.closeOutputQuietly(dos);
        }
        // Written after the list stream is closed, so each save keeps the index entry in step with
        // the list's current index.
        writeActiveWaypoint(waypoints.getCurrentIndex());
    }

    private synchronized PropertyBag readDates() throws IOException {
        try {
            InputStream is = fileSystem.openInput("nx.waypoints.dates");
            try {
                return PropertyBag.load(is);
            } catch (InstantiationException e) {
                return null;
            } finally {
                DataStreams.closeInputQuietly(is);
            }
        } catch (NavigationException e) {
            return null;
        }
    }

    private synchronized void writeDates(PropertyBag dates) throws IOException {
        OutputStream os = fileSystem.openOutput("nx.waypoints.dates");
        try {
            dates.save(os);
        } finally {
            DataStreams.closeOutputQuietly(os);
        }
    }

    private synchronized int readActiveWaypoint() throws IOException {
        try {
            InputStream is = fileSystem.openInput("nx.active.waypoint");
            DataInputStream dis = new DataInputStream(is);
            try {
                return dis.readInt();
            } finally {
                DataStreams.closeInputQuietly(dis);
            }
        } catch (NavigationException e) {
            // Without an index entry the list starts at its first waypoint.
            return 0;
        }
    }

    private synchronized void writeActiveWaypoint(int activeWaypoint) throws IOException {
        OutputStream os = fileSystem.openOutput("nx.active.waypoint");
        DataOutputStream dos = new DataOutputStream(os);
        try {
            dos.writeInt(activeWaypoint);
        } finally {
            DataStreams.closeOutputQuietly(dos);
        }
    }

    private synchronized void deleteStorage() {
        fileSystem.delete("nx.waypoints");
        fileSystem.delete("nx.active.waypoint");
        fileSystem.delete("nx.waypoints.dates");
    }

    // from PersistentObject

    protected short getVersion() {
        return 0;
    }

    public void readData(DataInputStream dis) {
        // Do nothing, data is read separately via load().
    }

    public void reset() {
        // All three entries are removed before the fresh in-memory state is set, so a load before
        // the next save returns the empty defaults.
        deleteStorage();
        waypoints = new WaypointList();
        resetDates();
    }

    public void writeData(DataOutputStream dos) {
        // Do nothing, data will be written later via save().
    }

    /**
     * The IOException from any of the three writes is wrapped, because this signature declares
     * WrappedIOException.
     */
    public void save() throws WrappedIOException {
        try {
            writeWaypoints(waypoints);
            writeDates(dates);
        } catch (IOException e) {
            throw new WrappedIOException(e);
        }
    }

    public void load() throws IOException {
        waypoints = readWaypoints();
        // Dates are read after the list; either entry may be absent on its own.
        dates = readDates();
    }

    // Getter and setter methods

    public WaypointList getWaypoints() {
        return waypoints;
    }

    public void setWaypoints(WaypointList waypoints) {
        this.waypoints = waypoints;
    }

    public void resetDates() {
        dates = new PropertyBag();
    }

    public void setDates(PropertyBag dates) {
        this.dates = dates;
    }

    public PropertyBag getDates() {
        return dates;
    }

}
