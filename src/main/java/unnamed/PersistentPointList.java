/*
 * Keeps a list of map points with two parallel vectors, a status byte and a saved hash code, held
 * at the same index as each point. It listens to each point so a result event can update that
 * point's status. Status is 0 after a plain add, 1 after markNew, 2 after a result for a non-zero
 * status, and 3 after markDeleted. Streams of versions 1 to 3 carry status and hash code inside
 * each point. Version 4 and up append them as two arrays after the points, and versions below 2
 * use the legacy point format.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PersistentPointList extends PointList implements ResultListener, ObjectMatcher
{
    /**
     * Status byte per point, index-aligned with points.
     */
    private final Vector statuses;
    /**
     * Hash code per point, captured on status transitions and index-aligned with points.
     */
    private final Vector oldHashCodes;

    public PersistentPointList() {
        this.statuses = new Vector();
        this.oldHashCodes = new Vector();
    }
    
    public PersistentPointList(final DataInputStream dataInputStream, final short version) throws IOException {
        this();
        this.read(dataInputStream, version);
    }
    
    public PersistentPointList(final DataInputStream dataInputStream) throws IOException {
        // Without an explicit version the stream is read as version 3, which takes statuses from
        // the points themselves.
        this(dataInputStream, (short)3);
    }
    
    /**
     * The point must be in the list; indexOf gives the first equal element, and -1 makes elementAt
     * throw.
     */
    public byte getStatus(final MapPoint point) {
        return ((Byte)this.statuses.elementAt(this.points.indexOf((Object)point))).byteValue();
    }
    
    public int getOldHashCode(final MapPoint point) {
        return ((Integer)this.oldHashCodes.elementAt(this.points.indexOf((Object)point))).intValue();
    }
    
    public void add(final MapPoint geoPoint) {
        this.insertPoint(geoPoint, (byte)0, 0);
    }
    
    /**
     * Appends to all three vectors so their indices stay aligned, and registers this list as the
     * point's listener.
     */
    public synchronized void insertPoint(final MapPoint geoPoint, final byte status, final int oldHashCode) {
        geoPoint.setListener(this);
        this.statuses.addElement(new Byte(status));
        this.oldHashCodes.addElement(new Integer(oldHashCode));
        super.add(geoPoint);
    }
    
    /**
     * The point must be in the list; its entries at the same index are removed from all three
     * vectors together.
     */
    public void remove(final MapPoint geoPoint) {
        geoPoint.removeListener(this);
        final int index = this.points.indexOf((Object)geoPoint);
        this.statuses.removeElementAt(index);
        this.oldHashCodes.removeElementAt(index);
        this.points.removeElementAt(index);
    }
    
    /**
     * Status 3 is final here, so a second call does nothing. The hash code is saved unless status
     * is already 2, which recorded it. Example: status 0 saves the current hashCode and becomes 3;
     * status 2 keeps its saved code and becomes 3.
     */
    public void markDeleted(final MapPoint geoPoint) {
        final int index = this.points.indexOf((Object)geoPoint);
        final byte status = ((Byte)this.statuses.elementAt(index)).byteValue();
        if (status != 3) {
            if (status != 2) {
                this.oldHashCodes.setElementAt(new Integer(geoPoint.hashCode()), index);
            }
            this.statuses.setElementAt(new Byte((byte)3), index);
        }
    }
    
    @Override
    public void onResult(final MapPoint geoPoint) {
        final int index = this.points.indexOf((Object)geoPoint);
        final byte status = ((Byte)this.statuses.elementAt(index)).byteValue();
        if (status == 0) {
            return;
        }
        if (status == 1) {
            this.oldHashCodes.setElementAt(new Integer(geoPoint.hashCode()), index);
        }
        if (status != 3) {
            this.statuses.setElementAt(new Byte((byte)2), index);
        }
    }
    
    public void markNew(final MapPoint geoPoint) {
        final int index = this.points.indexOf((Object)geoPoint);
        this.statuses.setElementAt(new Byte((byte)1), index);
    }
    
    @Override
    public void removeLast() {
        // Indices are computed before super.removeLast shrinks points, so the removed status and
        // hash code belong to the last point.
        final MapPoint geoPoint = (MapPoint)this.points.lastElement();
        geoPoint.removeListener(this);
        this.statuses.removeElementAt(this.points.size() - 1);
        this.oldHashCodes.removeElementAt(this.points.size() - 1);
        super.removeLast();
    }
    
    @Override
    public void clear() {
        // Listeners are detached from every point before the vectors are emptied.
        for (int i = 0; i < this.points.size(); ++i) {
            ((MapPoint)this.points.elementAt(i)).removeListener(this);
        }
        this.statuses.removeAllElements();
        this.oldHashCodes.removeAllElements();
        super.clear();
    }
    
    @Override
    public boolean matches(final Object o, final Object o2) {
        // Compares the points in element 0 of each row by lowercased name; true when the first
        // sorts at or before the second.
        return ((MapPoint)((Object[])o)[0]).getName().toLowerCase().compareTo(((MapPoint)((Object[])o2)[0]).getName().toLowerCase()) <= 0;
    }
    
    /**
     * Each row carries point, status and hash code together, so sorting keeps them aligned. clear
     * and insertPoint then rebuild all three vectors and reattach listeners in sorted order.
     */
    public void rebuildSorted() {
        final Object[][] array = new Object[this.points.size()][3];
        for (int i = 0; i < this.points.size(); ++i) {
            array[i][0] = this.points.elementAt(i);
            array[i][1] = this.statuses.elementAt(i);
            array[i][2] = this.oldHashCodes.elementAt(i);
        }
        Utils.mergeSort(array, this);
        this.clear();
        for (int j = 0; j < array.length; ++j) {
            this.insertPoint((MapPoint)array[j][0], ((Byte)array[j][1]).byteValue(), ((Integer)array[j][2]).intValue());
        }
    }
    
    public void read(final DataInputStream dataInputStream, final short version) throws IOException {
        // Versions 2 and up delegate point reading to PointList. Older streams read a count and
        // then legacy points, dropping any that come back null.
        if (2 <= version) {
            super.read(dataInputStream, version);
        }
        else {
            final int size = dataInputStream.readInt();
            this.points.setSize(0);
            this.points.ensureCapacity(size);
            for (int i = 0; i < size; ++i) {
                final MapPoint legacyPoint = MapPoint.readLegacyPoint(dataInputStream, version);
                if (legacyPoint != null) {
                    this.points.addElement(legacyPoint);
                }
            }
        }
        // Versions 1 to 3 take status and hash code from fields stored in each point. Version 4
        // and up read two arrays after the points, which need at least one value per point.
        if (1 <= version && version < 4) {
            final Enumeration<MapPoint> elements = (Enumeration<MapPoint>)this.points.elements();
            while (elements.hasMoreElements()) {
                final MapPoint geoPoint = elements.nextElement();
                this.statuses.addElement(new Byte(geoPoint.getPersistenceStatus()));
                this.oldHashCodes.addElement(new Integer(geoPoint.getOldHashCode()));
            }
        }
        else if (4 <= version) {
            final byte[] statusArray = DataStreams.readByteArray(dataInputStream);
            final int[] hashCodeArray = DataStreams.readIntArray(dataInputStream);
            for (int i = 0; i < this.points.size(); ++i) {
                this.statuses.addElement(new Byte(statusArray[i]));
                this.oldHashCodes.addElement(new Integer(hashCodeArray[i]));
            }
        }
        // Reattaches this list as listener to every point read.
        this.restoreStatuses();
    }
    
    public void write(final DataOutputStream dataOutputStream, final short version) throws IOException {
        // Writes every point in list order in the requested version.
        this.writePoints(this.toArray(), dataOutputStream, version);
    }
    
    /**
     * Registers this list as listener on each point; the status vectors are not touched.
     */
    private void restoreStatuses() {
        final Enumeration<MapPoint> elements = (Enumeration<MapPoint>)this.points.elements();
        while (elements.hasMoreElements()) {
            elements.nextElement().setListener(this);
        }
    }
    
    /**
     * Collects points whose status is not 1, leaving out points marked new.
     */
    private MapPoint[] getLivePoints() {
        final Vector<MapPoint> vector = new Vector<MapPoint>();
        final Enumeration<MapPoint> elements = (Enumeration<MapPoint>)this.points.elements();
        while (elements.hasMoreElements()) {
            final MapPoint geoPoint = elements.nextElement();
            if (this.getStatus(geoPoint) != 1) {
                vector.addElement(geoPoint);
            }
        }
        final MapPoint[] array = new MapPoint[vector.size()];
        vector.copyInto(array);
        return array;
    }
    
    public void writeLive(final DataOutputStream dataOutputStream) throws IOException {
        // Always written as version 3, where status and hash code travel inside each point.
        this.writePoints(this.getLivePoints(), dataOutputStream, (short)3);
    }
    
    private void writePoints(final MapPoint[] array, final DataOutputStream dataOutputStream, final short version) throws IOException {
        dataOutputStream.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            final MapPoint geoPoint = array[i];
            // For versions 1 to 3 the status and hash code are copied into the point before it is
            // written.
            if (1 <= version && version < 4) {
                geoPoint.setPersistence(this.getStatus(geoPoint), this.getOldHashCode(geoPoint));
            }
            if (version < 2) {
                geoPoint.writeVersioned(dataOutputStream, version);
            }
            else {
                geoPoint.writeTo(dataOutputStream, version);
            }
        }
        // Version 4 and up write the side arrays after all points, in array order, looking each
        // point up in the list for its status and code.
        if (4 <= version) {
            final byte[] statusArray = new byte[array.length];
            final int[] hashCodeArray = new int[array.length];
            for (int j = 0; j < array.length; ++j) {
                final int index = this.points.indexOf(array[j]);
                statusArray[j] = ((Byte)this.statuses.elementAt(index)).byteValue();
                hashCodeArray[j] = ((Integer)this.oldHashCodes.elementAt(index)).intValue();
            }
            DataStreams.writeByteArray(statusArray, dataOutputStream);
            DataStreams.writeIntArray(hashCodeArray, dataOutputStream);
        }
    }
}
