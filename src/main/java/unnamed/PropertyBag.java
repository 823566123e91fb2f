/*
 * Maps string keys to typed values and serializes them as a ResourceLoader record: a count, then
 * for each key its string, a one-byte type code and the payload for that type. Writing sorts the
 * keys using matches, so key order on output does not depend on hashtable order. Reading rebuilds
 * the map from the same codes and hands nested ResourceLoader values, and arrays of them, to the
 * PacketRegistry. The static load methods read through that registry and cast the result, while
 * save passes this bag to a DataWriter.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class PropertyBag implements ResourceLoader, ObjectMatcher {


    /**
     * Type code that identifies this record to the registry; getType returns it.
     */
    private static final int magic = PacketRegistry.packFourCC('P', 'R', 'O', 'P');

    /**
     * Keys are always Strings. Every put takes a String key, and putAll, the copy constructor and
     * loadFrom only bring in keys from other bags or from readString. saveTo relies on this when
     * it casts each key.
     */
    private Hashtable values;

    public PropertyBag() {
        values = new Hashtable();
    }

    /**
     * Copies only the mappings: array and object values are shared with base, so a change to an
     * array element shows through both bags.
     */
    public PropertyBag(PropertyBag base) {
        values = new Hashtable();
        Enumeration e = base.values.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            values.put(key, base.values.get(key));
        }
    }

    /**
     * The cast throws ClassCastException if the next record in the stream is not a PropertyBag.
     */
    public static PropertyBag load(InputStream is) throws IOException, InstantiationException {
        return (PropertyBag) (PacketRegistry.getInstance().readAndRelease(new DataReader(is)));
    }

    public static PropertyBag load(DataInput in) throws IOException, InstantiationException {
        return (PropertyBag) (PacketRegistry.getInstance().readAndRelease(new DataReader(in)));
    }

    public void save(OutputStream os) throws IOException {
        DataWriter serializer = new DataWriter(os);
        serializer.writeObject(this);
    }

    /**
     * Maps a value to its wire code, checked in this order: boxed primitives 0-4 and 6-7, String
     * 8, any ResourceLoader (including a nested PropertyBag) 9, then arrays 10-19. Code 5 is never
     * produced, and any other type, such as a Long object, throws IllegalArgumentException.
     */
    private byte typeCodeOf(Object value) {
        final byte type;

        if (value instanceof Boolean) {
            type = 0;

        } else if (value instanceof Byte) {
            type = 1;

        } else if (value instanceof Short) {
            type = 2;

        } else if (value instanceof Character) {
            type = 3;

        } else if (value instanceof Integer) {
            type = 4;

        } else if (value instanceof Float) {
            type = 6;

        } else if (value instanceof Double) {
            type = 7;

        } else if (value instanceof String) {
            type = 8;

        } else if (value instanceof ResourceLoader) {
            type = 9;

        } else if (value instanceof boolean[]) {
            type = 10;

        } else if (value instanceof byte[]) {
            type = 11;

        } else if (value instanceof short[]) {
            type = 12;

        } else if (value instanceof char[]) {
            type = 13;

        } else if (value instanceof int[]) {
            type = 14;

        } else if (value instanceof long[]) {
            type = 15;

        } else if (value instanceof float[]) {
            type = 16;

        } else if (value instanceof double[]) {
            type = 17;

        } else if (value instanceof String[]) {
            type = 18;

        } else if (value instanceof ResourceLoader[]) {
            type = 19;

        } else {
            throw new IllegalArgumentException();
        }

        return type;
    }

    public int getType() {
        return magic;
    }

    /** Returns true if this bag maps no keys to values. */
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Returns the number of keys in this bag. */
    public int size() {
        return values.size();
    }

    /**
     * Replaces the whole map rather than merging into it. It reads count entries, each as key,
     * code and payload; a code with no case, including 5, yields null and adds no entry.
     */
    public void loadFrom(DataReader in) throws IOException, InstantiationException {
        final PacketRegistry factory = PacketRegistry.getInstance();

        final int count = in.readInt();
        values = new Hashtable();

        for (int i = 0; i < count; i++) {
            final String key = in.readString();
            final int type = in.readByte();
            final Object value;

            switch (type) {
                case 0:
                    value = new Boolean(in.readBoolean());
                    break;

                case 1:
                    value = new Byte(in.readByte());
                    break;

                case 2:
                    value = new Short(in.readShort());
                    break;

                case 3:
                    value = new Character(in.readChar());
                    break;

                case 4:
                    value = new Integer(in.readInt());
                    break;

                case 6:
                    value = new Float(in.readFloat());
                    break;

                case 7:
                    value = new Double(in.readDouble());
                    break;

                case 8:
                    value = in.readString();
                    break;

                // A nested record, read back through the registry; if it returns null, the check
                // below leaves the key out.
                case 9:
                    value = factory.readTyped(in);
                    break;

                case 10:
                    value = in.readBooleanArray();
                    break;

                case 11:
                    value = in.readByteArray();
                    break;

                case 12:
                    value = in.readShortArray();
                    break;

                case 13:
                    value = in.readCharArray();
                    break;

                case 14:
                    value = in.readIntArray();
                    break;

                case 15:
                    value = in.readLongArray();
                    break;

                case 16:
                    value = in.readFloatArray();
                    break;

                case 17:
                    value = in.readDoubleArray();
                    break;

                case 18:
                    value = in.readStringArray();
                    break;

                case 19:
                    value = readObjects(in);
                    break;

                default:
                    value = null;
                    break;
            }
            // Hashtable rejects null values, so unknown codes and null results are skipped here
            // instead of stored.
            if (value != null) {
                values.put(key, value);
            }
        }
    }

    /**
     * Reads the layout writeObjects produces: an int count, then that many records through the
     * registry; a count of 0 gives an empty array.
     */
    private ResourceLoader[] readObjects(DataReader in) throws IOException, InstantiationException {
        PacketRegistry factory = PacketRegistry.getInstance();
        int count = in.readInt();
        ResourceLoader[] result = new ResourceLoader[count];
        for (int i = 0; i < count; i++) {
            result[i] = factory.readTyped(in);
        }
        return result;
    }

    private void writeObjects(PrimitiveWriter out, ResourceLoader[] array) throws IOException {
        int count = array.length;
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeObject(array[i]);
        }
    }

    /**
     * Writes the count, then the entries in sorted key order; keys "b" and "a" are written with
     * "a" first, and each key is followed by its code and payload.
     */
    public void saveTo(PrimitiveWriter out) throws IOException {
        int count = values.size();

        out.writeInt(count);
        String[] keys = new String[count];
        int i = 0;
        Enumeration e = values.keys();
        while (e.hasMoreElements()) {
            keys[i] = (String) e.nextElement();
            i++;
        }
        // matches supplies the ordering: ascending by String.compareTo.
        Utils.mergeSort(keys, this);
        for (int k = 0; k < keys.length; k++) {
            Object value = values.get(keys[k]);
            // An unsupported value type throws here, after the count and any earlier entries have
            // already been written.
            final byte type = typeCodeOf(value);
            out.writeString(keys[k]);
            // The code comes before the payload so loadFrom can pick the matching reader.
            out.writeByte(type);
            switch (type) {
                case 0:
                    out.writeBoolean(((Boolean) value).booleanValue());
                    break;

                case 1:
                    out.writeByte(((Byte) value).byteValue());
                    break;

                case 2:
                    out.writeShort(((Short) value).shortValue());
                    break;

                case 3:
                    out.writeChar(((Character) value).charValue());
                    break;

                case 4:
                    out.writeInt(((Integer) value).intValue());
                    break;

                case 6:
                    out.writeFloat(((Float) value).floatValue());
                    break;

                case 7:
                    out.writeDouble(((Double) value).doubleValue());
                    break;

                case 8:
                    out.writeString((String) value);
                    break;

                case 9:
                    out.writeObject((ResourceLoader) value);
                    break;

                case 10:
                    out.writeBooleanArray((boolean[]) value);
                    break;

                case 11:
                    out.writeByteArray((byte[]) value);
                    break;

                case 12:
                    out.writeShortArray((short[]) value);
                    break;

                case 13:
                    out.writeCharArray((char[]) value);
                    break;

                case 14:
                    out.writeIntArray((int[]) value);
                    break;

                case 15:
                    out.writeLongArray((long[]) value);
                    break;

                case 16:
                    out.writeFloatArray((float[]) value);
                    break;

                case 17:
                    out.writeDoubleArray((double[]) value);
                    break;

                case 18:
                    out.writeStringArray((String[]) value);
                    break;

                case 19:
                    // Arrays of records go through writeObjects rather than a single writeObject
                    // call, so they match readObjects on load.
                    writeObjects(out, (ResourceLoader[]) value);
                    break;

            }
        }
    }

    /**
     * Each put replaces any earlier value for the key, whatever its type, and returns that value,
     * or null if there was none. A null key or null value throws NullPointerException from
     * Hashtable.
     */
    public Object put(String key, boolean value) {
        return values.put(key, new Boolean(value));
    }

    public Object put(String key, byte value) {
        return values.put(key, new Byte(value));
    }

    public Object put(String key, int value) {
        return values.put(key, new Integer(value));
    }

    /**
     * The value is therefore saved as type 15, and getLongArray on this key returns the
     * one-element array.
     */
    public Object put(String key, long value) {
        // a single long is stored as a one-element long[]
        return values.put(key, new long[]{value});
    }

    public Object put(String key, float value) {
        return values.put(key, new Float(value));
    }

    public Object put(String key, double value) {
        return values.put(key, new Double(value));
    }

    public Object put(String key, String value) {
        return values.put(key, value);
    }

    public Object put(String key, ResourceLoader value) {
        return values.put(key, value);
    }

    public Object put(String key, boolean[] value) {
        return values.put(key, value);
    }

    public Object put(String key, byte[] value) {
        return values.put(key, value);
    }

    public Object put(String key, int[] value) {
        return values.put(key, value);
    }


    public Object put(String key, long[] value) {
        return values.put(key, value);
    }

    public Object put(String key, String[] value) {
        return values.put(key, value);
    }

    public Object put(String key, ResourceLoader[] value) {
        return values.put(key, value);
    }

    /**
     * Copies every mapping of properties into this bag and overwrites values for keys present in
     * both; values are shared, not copied.
     */
    public void putAll(PropertyBag properties) {
        Enumeration keys = properties.values.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            values.put(key, properties.values.get(key));
        }
    }

    /**
     * Each getter returns null for a missing key and throws ClassCastException if the stored value
     * has another type, for example getInteger on a key put as a byte.
     */
    public Boolean getBoolean(String key) {
        return (Boolean) values.get(key);
    }

    public Byte getByte(String key) {
        return (Byte) values.get(key);
    }

    public Short getShort(String key) {
        return (Short) values.get(key);
    }

    public Integer getInteger(String key) {
        return (Integer) values.get(key);
    }

    /**
     * Reads element 0 of the stored long[], so it also works for keys set by put(String, long[])
     * or loaded as type 15; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public Long getLong(String key) {
        long[] longArray = (long[]) values.get(key);
        return longArray == null ? null : new Long(longArray[0]);
    }

    public Float getFloat(String key) {
        return (Float) values.get(key);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public ResourceLoader getObject(String key) {
        return (ResourceLoader) values.get(key);
    }

    /**
     * Nested bags are stored as ResourceLoader values (type 9), so this is getObject plus a cast.
     */
    public PropertyBag getProperties(String key) {
        return (PropertyBag) getObject(key);
    }

    public boolean[] getBooleanArray(String key) {
        return (boolean[]) values.get(key);
    }

    public byte[] getByteArray(String key) {
        return (byte[]) values.get(key);
    }

    public short[] getShortArray(String key) {
        return (short[]) values.get(key);
    }

    public int[] getIntArray(String key) {
        return (int[]) values.get(key);
    }

    public long[] getLongArray(String key) {
        return (long[]) values.get(key);
    }

    public String[] getStringArray(String key) {
        return (String[]) values.get(key);
    }

    public ResourceLoader[] getObjectArray(String key) {
        return (ResourceLoader[]) values.get(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public String toString() {
        // Delegates to the Hashtable's own text form of the mappings.
        return values != null ? values.toString() : super.toString();
    }

    /**
     * Returns the removed value, or null if the key was absent.
     */
    public Object remove(String key) {
        return values.remove(key);
    }

    public static final void log(String sufix, PropertyBag properties) {
        logCategory(1073741824, sufix, properties);
    }

    public static void logCategory(int logCategory, String sufix, PropertyBag properties) {
    }

    /**
     * Ordering test used by saveTo's mergeSort: true when first sorts before or equal to second,
     * so ("alpha", "beta") gives true and ("beta", "alpha") gives false.
     */
    public boolean matches(Object first, Object second) {
        String firstKey = (String) first;
        String secondKey = (String) second;
        return firstKey.compareTo(secondKey) <= 0;
    }
}
