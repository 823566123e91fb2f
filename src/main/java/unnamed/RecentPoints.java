package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages persistent storage of recently selected (picked) map points.
 * Provides user-focused data management and efficient querying functionality.
 */
public class RecentPoints extends PersistentObject {

    /** Maximum number of recent points to store. */
    protected static final int MAX_POINTS = 20;

    /** History of recent points. Protected by lock. */
    protected PointList history;

    protected RecentPoints(AbstractFileStore fileSystem) {
        // The same key is deleted in reset.
        super("mp.recent.points", fileSystem);
        history = new PointList();
    }

    public void writeData(DataOutputStream os) throws IOException {
        history.write(os);
    }

    public void readVersionedData(DataInputStream is, short version) throws IOException {
        history = new PointList(is, version);
    }

    // from Object

    public String toString() {
        return history.toString();
    }

    // from PersistentObject

    protected short getVersion() {
        // Data is written as version 3; matchesVersion accepts reading 2 and above.
        return 3;
    }

    /**
     * Loading goes through readVersionedData, which rebuilds the list.
     */
    public void readData(DataInputStream is) {
        // Do nothing. Data is read in readVersionedData.
    }

    protected boolean matchesVersion(short version) {
        return version >= 2;
    }


    /**
     * Insert a point at the front of this list, moving it there if it is already present.
     */
    public synchronized void addPoint(MapPoint point) {
        // Removing first keeps one entry per point, so a repeat moves it to the front.
        if (history.contains(point))
            history.remove(point);

        history.insert(point, 0);

        // One insert adds at most one entry, so dropping the last keeps at most 20, losing the
        // oldest.
        if (history.size() > MAX_POINTS)
            history.removeLast();
    }


    /**
     * Reset the list of points to empty, deleting associated storage.
     */
    public synchronized void reset() {
        fileSystem.delete("mp.recent.points");
        history = new PointList();
    }


    /**
     * Returns an array of stored points, excluding those specified in the list, <code>except</code>.
     */
    public synchronized MapPoint[] getPointsExcluding(MapPoint[] except) {

        // Get technical representation of point list.
        final MapPoint[] stdPoints = this.history.toArray();
        final int length = stdPoints.length;

        // Prepare output array.
        MapPoint[] result;

        if (except != null && except.length != 0) {

            // Number of points to exclude
            final int exceptLen = except.length;

            // Size the table for a load of about 75%.
            Hashtable set = new Hashtable(exceptLen * 4 / 3 + 1);

            // This collection can contain all stdPoints,
            // by default will contain less.
            Vector kept = new Vector();

            // Put each excluded point to a hash table.
            for (int i = 0; i < exceptLen; ++i)
                set.put(except[i], this);

            // Copy only those points, which are not to be excluded.
            for (int i = 0; i < length; ++i) {
                MapPoint point = stdPoints[i];
                if (!set.containsKey(point))
                    kept.addElement(point);
            }

            // Copy kept points to result array.
            result = new MapPoint[kept.size()];
            kept.copyInto(result);

        } else {
            // Copy all points to a new array.
            result = new MapPoint[length];
            // The caller gets a separate array from the one toArray returned.
            System.arraycopy(stdPoints, 0, result, 0, length);
        }

        // Return new point array.
        return result;

    }


    /**
     * Store points matching search criteria in the given list.
     * Returns number of found points.
     */
    public synchronized int findPoints(RabinKarpMatcher matcher, Vector out) {
        MapPoint[] allPoints = history.toArray();
        int count = 0;
        for (int i = 0; i < allPoints.length; ++i) {
            MapPoint point = allPoints[i];
            if (point.matchesFilter(matcher)) {
                // Appends to out without clearing it; the count covers only this call's matches.
                out.addElement(point);
                count++;
            }
        }
        return count;
    }


    /**
     * Return number of recently selected map points.
     */
    public synchronized int size() {
        // Guards against a null history.
        return (history != null) ? history.size() : 0;
    }


}
