/*
 * Static UTF-8 helpers that turn encoding failures into unchecked exceptions, plus lookup tables
 * indexed by byte value.
 */
package unnamed;

import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

final class Utf8Codec {

    private Utf8Codec() {
    }

    public static final byte[] encodeUtf8(String prefix) {
        try {
            return prefix.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Malformed input from TextUtils surfaces as an unchecked RuntimeException that carries only
     * the message.
     */
    public static final String decodeUtf8(byte[] array, int start, int len) {
        try {
            return TextUtils.decodeUtf8(array, start, len);
        } catch (UTFDataFormatException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    static final byte[] utf8LengthTable = new byte[256];
    static final int[] utf8Masks = new int[] { 0, 12416, 925824, 63447168, -100130688, -2113396608 };

    static {
        // Continuation bytes 0x80 to 0xBF map to -1, and lead bytes map to the count of bytes that
        // follow: 1 for 0xC0 to 0xDF, rising to 5 for 0xFC to 0xFF. ASCII values stay 0.
        ArrayUtil.fill(utf8LengthTable, 0x80, 0xC0, (byte) -1);

        ArrayUtil.fill(utf8LengthTable, 0xC0, 0xE0, (byte) 1);

        ArrayUtil.fill(utf8LengthTable, 0xE0, 0xF0, (byte) 2);

        ArrayUtil.fill(utf8LengthTable, 0xF0, 0xF8, (byte) 3);

        ArrayUtil.fill(utf8LengthTable, 0xF8, 0xFC, (byte) 4);

        ArrayUtil.fill(utf8LengthTable, 0xFC, 0x100, (byte) 5);
    }

}
