package unnamed;

import java.util.Hashtable;

public interface CellParamsSource {

    public DeviceTypeRegistry getRoot();

    public PreparedEntry[] getEntries();

    public Object getValue(String key);

    /**
     * The Hashtable is raw, so callers cast its keys and values.
     */
    public Hashtable getProperties();
}
