/*
 * Answers every CellParamsSource query with a newly built value: an empty table, a new registry,
 * no entries, and an empty string for any key.
 */
package unnamed;

import java.util.Hashtable;

public class DefaultSettingsStore
    implements CellParamsSource
{
    public Hashtable getProperties()
    {
        return new Hashtable();
    }

    public DeviceTypeRegistry getRoot()
    {
        return new DeviceTypeRegistry();
    }

    public PreparedEntry[] getEntries()
    {
        return new PreparedEntry[0];
    }

    public Object getValue(String key)
    {
        return "";
    }
}
