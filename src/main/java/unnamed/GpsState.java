/*
 * Holds the latest receiver reading, made up of device name, event code, position, satellite
 * count, fix time and raw data, as an observable model. Each setter compares the new value with
 * the stored one and calls notifyListeners only when they differ, so listeners get one
 * notification per real change. Position and fix time are final objects updated in place, so the
 * position is read by copying it into a caller's buffer.
 */
package unnamed;

import java.util.Date;

public class GpsState extends ObservableModel
{
    private String deviceName;
    private int lastEventCode;
    /**
     * Final and overwritten in place by setPosition, so the object's identity never changes.
     */
    private final GeoPoint position;
    private int satellites;
    private final Date fixTime;
    private String rawData;

    public GpsState()
    {
        this.position = new GeoPoint();
        this.fixTime = new Date();
    }

    public String getDeviceName()
    {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        // Skips when the references are identical or the values are equal; a null new value passes
        // only when the old one is non-null, so setting null twice notifies once.
        if (this.deviceName != deviceName
            && (deviceName == null || !deviceName.equals(this.deviceName)))
        {
            this.deviceName = deviceName;
            this.notifyListeners();
        }
    }

    public int getLastEventCode()
    {
        return this.lastEventCode;
    }

    public void setLastEventCode(int lastEventCode)
    {
        if (this.lastEventCode != lastEventCode)
        {
            this.lastEventCode = lastEventCode;
            this.notifyListeners();
        }
    }

    public GeoPoint copyPositionInto(GeoPoint buffer)
    {
        // Copies instead of handing out the internal point, so callers cannot alter the stored
        // position; the buffer must be non-null and belongs to the caller.
        buffer.copyFrom(this.position);
        return buffer;
    }

    public void setPosition(GeoPoint position)
    {
        // position must be non-null; its values are copied, so later changes to the argument do
        // not reach this state.
        if (!position.equals(this.position))
        {
            this.position.copyFrom(position);
            this.notifyListeners();
        }
    }

    public int getSatellites()
    {
        return this.satellites;
    }

    public void setSatellites(int satellites)
    {
        if (this.satellites != satellites)
        {
            this.satellites = satellites;
            this.notifyListeners();
        }
    }

    public String getRawData()
    {
        return this.rawData;
    }

    public void setRawData(String rawData)
    {
        if (this.rawData != rawData
            && (rawData == null || !rawData.equals(this.rawData)))
        {
            this.rawData = rawData;
            this.notifyListeners();
        }
    }

    public Date getFixTime()
    {
        // Returns the live Date that setFixTime updates in place, so its value changes with later
        // fixes.
        return this.fixTime;
    }

    public void setFixTime(long utcTime)
    {
        if (this.fixTime.getTime() != utcTime)
        {
            this.fixTime.setTime(utcTime);
            this.notifyListeners();
        }
    }
}
