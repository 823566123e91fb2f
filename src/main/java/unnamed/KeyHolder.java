/*
 * Holds its own copy of a key byte range; getKey returns that internal array itself, so callers
 * share it.
 */
package unnamed;

public class KeyHolder implements CipherParameters {
    private byte[] key;

    public KeyHolder(byte[] key) {
        this(key, 0, key.length);
    }

    public KeyHolder(byte[] key, int keyOff, int keyLen) {
        this.key = new byte[keyLen];

        System.arraycopy(key, keyOff, this.key, 0, keyLen);
    }

    public byte[] getKey() {
        return key;
    }
}
