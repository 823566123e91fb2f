/*
 * Pairs text, stored as UTF-8 bytes with an explicit byte count, with an integer rank; getText and
 * toString decode only the first length bytes.
 */
package unnamed;

/**
 * Text stored as UTF-8 bytes together with a rank.
 */
public final class ByteSlice {
    byte[] bytes;
    int length;
    int rank;

    ByteSlice(String name, int rank) {
        bytes = Utf8Codec.encodeUtf8(name);
        length = bytes.length;
        this.rank = rank;
    }

    /**
     * Keeps the given array as is, and length may be smaller than bytes.length; only the first
     * length bytes count as text.
     */
    public ByteSlice(byte[] bytes, int length, int rank) {
        this.rank = rank;
        this.bytes = bytes;
        this.length = length;
    }

    public String getText() {
        return Utf8Codec.decodeUtf8(bytes, 0, length);
    }

    public String toString() {
        return getText();
    }

    /**
     * Subtracts 48, the code of '0', so a rank holding the character '7' (55) gives 7.
     */
    public static int digitValue(int rank) {
        return rank - 48;
    }
}
