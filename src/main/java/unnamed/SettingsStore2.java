package unnamed;

import java.util.Hashtable;

public interface SettingsStore2 {

    public TripStats getRoot();

    public StoreEntry[] getEntries();

    public Object getValue(String key);

    public Hashtable getProperties();
}
