/*
 * Keeps the user's map points in a PersistentPointList saved under "mp.points", with a status code
 * and an old hash code for each point. storePoint gives each point a unique name before inserting
 * it. removePoint and purgeDeleted move points through the statuses, and purgeDeleted saves the
 * result. Status 3 counts as deleted for getPoints, collectPoints and purgeDeleted. Loading
 * replaces the list and sorts it again; every public method that changes the list, or reads it, is
 * synchronized except isNameUnique.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PointStore extends PersistentObject {

    /**
     * Replaced as a whole by readVersionedData and reset.
     */
    private PersistentPointList pointSet = new PersistentPointList();

    protected PointStore(AbstractFileStore fileSystem) {
        super("mp.points", fileSystem);
    }

    public void writeData(DataOutputStream os) throws IOException {
        pointSet.write(os);
    }

    public String toString() {
        return pointSet.toString();
    }

    protected short getVersion() {
        return 3;
    }

    public void readData(DataInputStream is) {
    }

    protected boolean matchesVersion(short version) {
        // Accepts any stored version from 1 upward; readVersionedData hands the version to the
        // list constructor.
        return version >= 1;
    }

    public synchronized void removePoint(MapPoint point) {
        if (pointSet.contains(point)) {
            // A point with status 0 is removed outright; any other point stays in the list, marked
            // deleted.
            if (pointSet.getStatus(point) == 0) {
                pointSet.remove(point);
            } else {
                pointSet.markDeleted(point);
            }
        }
    }

    public synchronized void purgeDeleted() throws WrappedIOException {
        MapPoint[] p = pointSet.toArray();
        for(int i =0; i<p.length; i++){
            MapPoint point = p[i];
            switch (pointSet.getStatus(point)) {
                // Statuses 0 and 2 are marked new, status 3 is removed and status 1 is left alone;
                // the list is then saved.
                case 0:
                case 2:
                    pointSet.markNew(point);
                    break;
                case 3:
                    pointSet.remove(point);
                    break;
            }
        }
        save();
    }



    public synchronized void addPoint(MapPoint point) {
        storePoint(point, (byte) 0, 0);
    }

    public synchronized void storePoint(MapPoint point, byte persistenceStatus, int oldHashCode) {
        String originalName = point.getName();
        String candidateName = originalName;
        int pointOldHashCode = point.hashCode();
        boolean nameModified = false;
        // Appends _1, _2 and so on until the name is free: if "Home" and "Home_1" exist, the point
        // becomes "Home_2".
        for (int i = 1; !isNameUnique(candidateName); i++) {
            candidateName = new StringBuffer().append(originalName).append('_').append(i).toString();
            nameModified = true;
        }
        point.setNameDirect(candidateName);
        // When a non-zero status meets a renamed point, it is stored with status 2 and the hash
        // code taken before setNameDirect.
        if (persistenceStatus != 0 && nameModified) {
            pointSet.insertPoint(point, (byte) 2, pointOldHashCode);
        } else {
            pointSet.insertPoint(point, persistenceStatus, oldHashCode);
        }
        // Sorted again after every insert.
        pointSet.rebuildSorted();

    }



    public synchronized MapPoint[] getPoints(boolean getDeleted) {
        MapPoint[] stdPoints = pointSet.toArray();
        Vector gpsPoints = new Vector();
        int count = 0;
        for (int i = 0; i < stdPoints.length; i++) {
            MapPoint p = stdPoints[i];
            // Deleted points (status 3) are left out unless getDeleted is true.
            if (getDeleted || pointSet.getStatus(p) != 3) {
                gpsPoints.addElement(p);
                count++;
            }
        }
        MapPoint[] result = new MapPoint[count];
        gpsPoints.copyInto(result);
        return result;
    }


    public synchronized int getPointStatus(MapPoint point) {
        // Returns the old hash code the list records for the point.
        return pointSet.getOldHashCode(point);
    }

    public synchronized boolean writePoints(DataOutputStream dos) throws IOException {
        MapPoint[] pointArray = pointSet.toArray();
        for (int i = 0; i < pointArray.length; i++) {
            // If any point has a status other than 1, writes the version short 3 followed by the
            // list's live data once and returns true; otherwise writes nothing and returns false.
            if (pointSet.getStatus(pointArray[i]) != 0x01) {
                dos.writeShort(3);
                pointSet.writeLive(dos);
                return true;
            }
        }
        return false;
    }

    public void readVersionedData(DataInputStream is, short version) throws IOException {
        pointSet = new PersistentPointList(is, version);
        pointSet.rebuildSorted();
    }

    public synchronized void reset() {
        // Removes both the stored file and the in-memory list.
        fileSystem.delete("mp.points");
        pointSet = new PersistentPointList();
    }

    public synchronized void flush() {
        pointSet.rebuildSorted();
    }

    public boolean isNameUnique(String name) {
        MapPoint[] pts = pointSet.toArray();
        for (int i = 0; i < pts.length; i++) {
            if (name.equals(pts[i].getName())) {
                return false;
            }
        }
        return true;
    }

    public synchronized int collectPoints(RabinKarpMatcher pm, Vector out) {
        MapPoint[] allPoints = pointSet.toArray();
        int count = 0;
        for (int i = 0; i < allPoints.length; i++) {
            MapPoint p = allPoints[i];
            // Appends to out without clearing it and returns only the number added in this call.
            if (pointSet.getStatus(p) != 0x03 && p.matchesFilter(pm)) {
                out.addElement(p);
                count++;
            }
        }
        return count;
    }




    public synchronized int getPointCount() {
        return pointSet.size();
    }



}
