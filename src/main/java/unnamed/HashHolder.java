/*
 * Keeps the byte array stored under "hsh" in a PropertyBag. An empty bag returns false and keeps
 * the old hash; a bag without "hsh" clears it.
 */
package unnamed;

public class HashHolder {
    private volatile byte[] hash;

    public void clear() {
        this.hash = null;
    }

    public boolean loadHash(PropertyBag values) {
        if (values.isEmpty()) {
            return false;
        }
        clear();
        byte[] hash = values.getByteArray("hsh");
        if (hash == null) {
            return false;
        }
        this.hash = hash;
        return true;
    }

    public byte[] getHash() {
        return this.hash;
    }
}
