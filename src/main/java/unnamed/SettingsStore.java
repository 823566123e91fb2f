/*
 * Keeps all settings as strings in a Hashtable persisted under "mp.registry". Typed accessors
 * encode longs in decimal, booleans as "1" or "0", floats as 20-bit fixed-point longs and boolean
 * arrays as base-36 groups. Every single-value setter and remove saves immediately, with save
 * errors ignored. setLongs only updates memory until the next save.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SettingsStore extends PersistentObject {

    protected short getVersion() {
        return 0;
    }
    
    private final Hashtable values = new Hashtable();

    protected SettingsStore(final AbstractFileStore fileSystem) {
        super("mp.registry", fileSystem);
    }

    /**
     * A null value deletes the key. remove itself saves, so the deletion is persisted at once.
     */
    private void putOrRemove(final String path, final String value) {
        if (value == null) {
            remove(path);
        } else {
            values.put(path, value);
        }
    }

    public synchronized void saveQuietly() {
        try {
            save();
        } catch (WrappedIOException e) {
            // We can't do much here, can we?
        }
    }

    /**
     * The stream format is an int pair count, then a UTF key and UTF value for each pair. readData
     * must mirror it exactly.
     */
    public void writeData(final DataOutputStream out) throws IOException {
        final int keyValuePairsNumber = values.size();
        out.writeInt(keyValuePairsNumber);
        final Enumeration keys = values.keys();
        while (keys.hasMoreElements()) {
            final String key = (String) keys.nextElement();
            final String value = (String) values.get(key);
            out.writeUTF(key);
            out.writeUTF(value);
        }
    }

    public void readData(final DataInputStream in) throws IOException {
        // Clears first, so loaded data replaces rather than merges with current values.
        values.clear();
        final int keyValuePairsNumber = in.readInt();
        for (int i = 0; i < keyValuePairsNumber; i++) {
            final String key = in.readUTF();
            final String value = in.readUTF();
            values.put(key, value);
        }
    }

    public synchronized String getString(final String path,
                                         final String defaultValue) {
        final Object value = values.get(path);
        if (value == null) {
            return defaultValue;
        }
        return (String) value;
    }

    public synchronized void setString(final String path, final String value) {
        putOrRemove(path, value);
        saveQuietly();
    }

    /**
     * Does not save, so these values persist only when a later save happens.
     */
    public synchronized void setLongs(final String[] paths,
                                      final long[] values) {
        for (int i = 0; i < paths.length; i++) {
            putOrRemove(paths[i], Long.toString(values[i]));
        }
    }

    public synchronized long getLong(final String path, final long defaultValue) {
        final String currentValue = getString(path, null);
        if (currentValue == null) {
            return defaultValue;
        } else {
            // A stored value that is not a decimal long throws NumberFormatException.
            return Long.parseLong(currentValue);
        }
    }

    public synchronized float getFloat(final String path, float defaultValue) {
        final String currentValue = getString(path, null);
        if (currentValue == null) {
            return defaultValue;
        } else {
            // Stored as fixed-point. For example, 1.5 is saved as 1572864 and read back as 1572864
            // / 1048576 = 1.5.
            return (float) FixedPoint.toDouble(Long.parseLong(currentValue));
        }
    }

    public void setFloat(final String path, float value) {
        setLong(path, FixedPoint.toFixed(value));
    }


    public synchronized void setLong(final String path, final long value) {
        setString(path, Long.toString(value));
    }

    public synchronized boolean getBoolean(final String path,
                                           final boolean defaultValue) {
        final String currentValue = getString(path, null);
        if (currentValue == null) {
            return defaultValue;
        } else {
            // Only "1" is true. Any other stored text reads as false.
            return currentValue.equals("1");
        }
    }

    
    public synchronized void setBoolean(final String path, final boolean value) {
        setString(path, value ? "1" : "0");
    }

    /**
     * The format is the base-36 length, then one base-36 long per 64 flags, each terminated by
     * '#'. Flag i sets bit i%64. For {true,false,true}, bits 0b101 give "3#5#".
     */
    public synchronized void setBooleans(final String path,
                                         final boolean[] values) {
        final StringBuffer buffer = new StringBuffer();
        final long length = values.length;
        buffer.append(Long.toString(length, 36)).append('#');
        long current = 0;
        for (int i = 1; i <= values.length; i++) {
            current |= (values[i - 1] ? 1l : 0l) << ((i - 1) % 64);
            if (i % 64 == 0 || i == values.length) {
                buffer.append(Long.toString(current, 36)).append('#');
                current = 0;
            }
        }
        setString(path, buffer.toString());
    }


    public synchronized boolean[] getBooleans(final String path,
            final boolean[] defaultValue) {

        final String codedValue = getString(path, null);
        if (codedValue != null) {
            final String[] array = TextUtils.split(codedValue, '#');
            // Reads the group for each block of 64 flags from array[i/64+1], skipping the length
            // field at index 0.
            final long length = Long.parseLong(array[0], 36);
            final boolean[] result = new boolean[(int) length];
            long value = 0L;
            for (int i = 0; i < length; i++) {
                if (i % 64 == 0) {
                    value = Long.parseLong(array[i / 64 + 1], 36);
                }
                result[i] = (1 & (value >> (i % 64))) == 1;
            }
            return result;
        }
        return defaultValue;
    }


/**
 * Accepts only Boolean, Long or String values and saves once at the end. Another type throws
 * before saving, but earlier paths in the same call stay changed in memory.
 */
public synchronized void setValues(final String[] paths,
                                       final Object[] values) {
        for (int i = 0; i < paths.length; i++) {
            final Object value = values[i];
            final String path = paths[i];
            String valueToSave;
            if (value instanceof Boolean) {
                valueToSave = ((Boolean) value).booleanValue() ? "1" : "0";
            } else if (value instanceof Long) {
                valueToSave = ((Long) value).toString();
            } else if (value instanceof String) {
                valueToSave = (String) value;
            } else {
                throw new RuntimeException();
            }
            putOrRemove(path, valueToSave);
        }
        saveQuietly();
    }


    
    public synchronized void remove(final String path) {
        values.remove(path);
        saveQuietly();
    }

    
    /**
     * Deletes the file and empties memory without saving, so the store stays empty until the next
     * write.
     */
    public synchronized void reset() {
        fileSystem.delete("mp.registry");
        values.clear();
    }

    
    public synchronized boolean hasKey(final String key) {
        return values.containsKey(key);
    }

    
}
