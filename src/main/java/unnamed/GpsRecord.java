/*
 * A MapPoint subtype with class type ID 4.
 */
package unnamed;

public final class GpsRecord extends MapPoint {
    public GpsRecord() {
        
    }

    public GpsRecord(String desc) {
        super(desc);
    }

    public byte getClassTypeID() {
        return 4;
    }
}
