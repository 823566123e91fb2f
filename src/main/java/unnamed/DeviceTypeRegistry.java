package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A registry for device types.
 */
public class DeviceTypeRegistry {

    /** The registry properties. */
    private final PropertyBag store;

    /** Next identifier for the text keys. */
    private int nextTextId = 1;

    /** Next identifier for the numeric keys. */
    private int nextNumericId = 2;

    /**
     * The constructor.
     */
    public DeviceTypeRegistry() {
        super();
        store = new PropertyBag();

        // Initialize the values
        store.put("type.device.keys", new String[0]);
        store.put("values", new int[0]);
    }

    /**
     * Register a new key in the repository.
     */
    public Integer registerKey(final String preparedKey, final boolean isNumeric) {

        // Both arrays are replaced by copies one element longer, so keys and ids stay parallel:
        // key i has id i.
        String[] typeKeys = store.getStringArray("type.device.keys");
        int[] ids = store.getIntArray("values");
        String[] newTypeKeys = new String[typeKeys.length + 1];
        System.arraycopy(typeKeys, 0, newTypeKeys, 0, typeKeys.length);
        newTypeKeys[typeKeys.length] = preparedKey;

        int[] newIds = new int[ids.length + 1];
        System.arraycopy(ids, 0, newIds, 0, ids.length);

        // Text ids run 1, 3, 5 and numeric ids run 2, 4, 6, so the parity of an id tells its kind.
        // The counters start fresh with each instance.
        int id;
        if (isNumeric) {
            // Keep only the even values for numeric keys
            id = nextNumericId;
            nextNumericId += 2;
        } else {
            // Keep only the odd values for text keys
            id = nextTextId;
            nextTextId += 2;
        }
        // A key registered twice gets a second entry and a new id.
        newIds[ids.length] = id;


        // Update the repository
        store.put("type.device.keys", newTypeKeys);
        store.put("values", newIds);

        // Return the generated ID
        return new Integer(id);
    }

    /**
     * Represent the information as a Hashtable.
     */
    public Hashtable asHashtable() {
        String[] typeKeys = store.getStringArray("type.device.keys");
        int[] ids = store.getIntArray("values");


        Hashtable result = new Hashtable();
        TypedId[] cellDictEntries = new TypedId[typeKeys.length];
        for (int i = 0; i < typeKeys.length; i++) {
            // For a duplicate key, the later entry replaces the earlier one in the table.
            result.put(typeKeys[i], new TypedId(typeKeys[i], ids[i]));
        }
        return result;
    }

    /**
     * Save the device types to a stream.
     *
     * @param os the stream for writing the properties to
     */
    public void save(final OutputStream os) throws IOException {
        store.save(os);
    }

    /**
     * Return whether the registry is empty.
     *
     * @return true if the registry is empty, false if it
     * contains valid data
     */
    public boolean isEmpty() {
        // Empty if either of the parallel arrays is empty.
        return (store.getStringArray("type.device.keys").length == 0) || (store.getIntArray("values").length == 0);
    }
}
