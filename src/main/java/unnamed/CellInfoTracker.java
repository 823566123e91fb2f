/*
 * Polls a cell parameter source and keeps the last value seen for each prepared key. On each
 * update it sends only the entries whose value changed to every registered ArrayConsumer. They go
 * as one batch of CellChangeInfo records, each stamped with the poll time. getTime reports a
 * five-second interval. The stored values also feed getCellInfo, which picks cid, lac, mnc and mcc
 * from keys with those prefixes, so it returns an empty CellInfo until update has run at least
 * once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CellInfoTracker implements ViewSource, TimedTask
{
    private CellParamsSource cellProvider;
    /**
     * Last value reported per prepared key; a key absent here counts as changed on the next poll.
     */
    private final Hashtable lastValues;
    /**
     * Maps a prepared key to an Integer index, taken from the source's properties.
     */
    private final Hashtable cellIndexes;
    private DeviceTypeRegistry cellEntries;
    private Vector listeners;
    
    public CellInfoTracker(final CellParamsSource cellProvider) {
        this.listeners = new Vector(3);
        this.cellProvider = cellProvider;
        this.lastValues = new Hashtable();
        this.cellEntries = cellProvider.getRoot();
        this.cellIndexes = cellProvider.getProperties();
    }
    
    public long getTime() {
        return 5000L;
    }
    
    public void update() {
        final long currentTimeMillis = System.currentTimeMillis();
        final PreparedEntry[] entries = this.cellProvider.getEntries();
        final Vector<CellChangeInfo> vector = new Vector<CellChangeInfo>();
        for (int i = 0; i < entries.length; ++i) {
            final String preparedKey = entries[i].getPreparedKey();
            Object value = entries[i].getValue();
            // An entry without its own value falls back to the source's lookup by its prepared
            // key.
            if (value == null) {
                value = this.cellProvider.getValue(preparedKey);
            }
            final Object previousValue = this.lastValues.get(preparedKey);
            // A missing previous value means the key is new, so it is reported and stored like a
            // changed value.
            if (previousValue == null || !previousValue.equals(value)) {
                vector.addElement(new CellChangeInfo(currentTimeMillis, this.getCellIndex(preparedKey), value));
                this.lastValues.put(preparedKey, value);
            }
        }
        // Listeners are called only when at least one value changed, and each receives the same
        // array.
        if (vector.size() > 0) {
            final CellChangeInfo[] array = new CellChangeInfo[vector.size()];
            vector.copyInto(array);
            final Enumeration elements = this.listeners.elements();
            while (elements.hasMoreElements()) {
                ((ArrayConsumer)elements.nextElement()).addCellChanges(array);
            }
        }
    }
    
    /**
     * Returns -1 for keys missing from the index table; stored values must be Integers.
     */
    private int getCellIndex(final String key) {
        int intValue;
        if (!this.cellIndexes.containsKey(key)) {
            intValue = -1;
        }
        else {
            intValue = (Integer)this.cellIndexes.get(key);
        }
        return intValue;
    }
    
    @Override
    public CellInfo getCellInfo() {
        final CellInfo cellInfo = new CellInfo();
        final Hashtable asHashtable = this.cellEntries.asHashtable();
        final Enumeration<String> enumeration = (Enumeration<String>)this.lastValues.keys();
        while (enumeration.hasMoreElements()) {
            final String s = enumeration.nextElement();
            final Object value = this.lastValues.get(s);
            // Each field takes the first qualifying key in Hashtable enumeration order. A field
            // still at 0 accepts the next matching key, so a stored 0 does not lock it. The key
            // must be in the entry table and pass the isEvenKey check on its type id. The value
            // must be a Long, which is narrowed to int.
            if (cellInfo.getCid() == 0 && s.startsWith("cid")) {
                if (!CellChangeInfo.isEvenKey(((TypedId)asHashtable.get(s)).getTypeId())) {
                    continue;
                }
                if (!(value instanceof Long)) {
                    continue;
                }
                cellInfo.setCid((int)((Long)value).longValue());
            }
            else if (cellInfo.getLac() == 0 && s.startsWith("lac")) {
                if (!CellChangeInfo.isEvenKey(((TypedId)asHashtable.get(s)).getTypeId())) {
                    continue;
                }
                if (!(value instanceof Long)) {
                    continue;
                }
                cellInfo.setLac((int)((Long)value).longValue());
            }
            else if (cellInfo.getMnc() == 0 && s.startsWith("mnc")) {
                if (!CellChangeInfo.isEvenKey(((TypedId)asHashtable.get(s)).getTypeId())) {
                    continue;
                }
                if (!(value instanceof Long)) {
                    continue;
                }
                cellInfo.setMnc((int)((Long)value).longValue());
            }
            else {
                // The mcc branch folds all its checks into one condition; keys that match no
                // prefix also land here and are skipped.
                if (cellInfo.getMcc() != 0 || !s.startsWith("mcc") || !CellChangeInfo.isEvenKey(((TypedId)asHashtable.get(s)).getTypeId()) || !(value instanceof Long)) {
                    continue;
                }
                cellInfo.setMcc((int)((Long)value).longValue());
            }
        }
        return cellInfo;
    }
    
    @Override
    public boolean isCellDataMissing() {
        // Reports missing data from the emptiness of the source's root entry table alone, not from
        // polled values.
        return this.cellEntries.isEmpty();
    }
    
    @Override
    public void addListener(final ArrayConsumer arrayConsumer) {
        this.listeners.addElement(arrayConsumer);
    }
}
