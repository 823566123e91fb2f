/*
 * Supplies cell network parameters from system properties: it lists candidate property names for
 * the cell id, area code, country code and network code, and looks each value up with
 * System.getProperty. Every key is reported as known, and getKeySeparator returns a fixed string.
 */
package unnamed;

class SystemPropertyProvider extends CellParamsBase
{
    private final PhoneDevice device;

    SystemPropertyProvider(PhoneDevice device)
    {
        this.device = device;
    }

    protected String[] loadCidKeys()
    {
        return (new String[] {"CELL-ID", "CELLID"});
    }

    protected String[] loadLacKeys()
    {
        return (new String[] {"LAC"});
    }

    protected String[] loadMccKeys()
    {
        return (new String[] { "MCC", "device.mcc", "System.MCC", "System.CMCC", "device.MCC", "sim.MCC", "net.mcc"});
    }

    protected String[] loadMncKeys()
    {
        return (new String[] { "MNC", "device.mnc", "System.MNC", "device.MNC", "sim.MNC", "net.mnc", "System.CMNC"});
    }

    protected String getKeySeparator()
    {
        return "samsung";
    }

    /**
     * Always returns a Long and ignores the type argument. A missing property, non-numeric text or
     * a number outside the int range gives 0; for example, "262" gives 262.
     */
    protected Object lookupValue(String key, String type)
    {
        try
        {
            String value = System.getProperty(key);
            if(value == null)
                return new Long(0L);
            int longValue = Integer.parseInt(value);
            return new Long(longValue);
        }
        catch(NumberFormatException e)
        {
            return new Long(0L);
        }
    }

    protected boolean isKnownKey(String key)
    {
        return true;
    }
}
