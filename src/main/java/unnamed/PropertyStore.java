/*
 * String key-value store that can be loaded, checked for emptiness, and filled from a Hashtable or
 * one entry at a time.
 */
package unnamed;

import java.util.Hashtable;

public interface PropertyStore {

    void load();

    boolean isEmpty();

    void putAll(Hashtable values);

    void put(String key, String value);
}
