package unnamed;

import java.util.Hashtable;

public class DefaultSettingsStore
    implements SettingsStore2
{
    public Hashtable getProperties()
    {
        return new Hashtable();
    }

    public TripStats getRoot()
    {
        return new TripStats();
    }

    public RouteNode[] getEntries()
    {
        return new RouteNode[0];
    }

    public Object getValue(String key)
    {
        return "";
    }
}
