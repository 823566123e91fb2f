package unnamed;

import java.util.Hashtable;

public interface SettingsStore2 {

    public DeviceTypeRegistry getRoot();

    public PreparedEntry[] getEntries();

    public Object getValue(String key);

    public Hashtable getProperties();
}
