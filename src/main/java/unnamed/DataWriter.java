/*
 * Serializes primitives, arrays, strings and nested objects to a stream, writing multi-byte values
 * most significant byte first. Every array is prefixed by its element count in the variable-length
 * form from writeLength. An object gets a type and byte-size header, and the size comes from a dry
 * run into a SizeCounter.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class DataWriter implements PrimitiveWriter {

    private final OutputStream out;
    private final SizeCounter buffer;

    public DataWriter(OutputStream out2) {
        this.out = out2;
        this.buffer = new SizeCounter();
    }

    /**
     * Writes one byte, 1 or 0.
     */
    public void writeBoolean(boolean value) throws IOException {
        this.out.write(value ? 1 : 0);
    }

    public void writeBooleanArray(boolean[] value) throws IOException {
        // A null array throws NullPointerException before anything is written.
        writeLength(value.length);
        for (int i = 0; i < value.length; i++) {
            writeBoolean(value[i]);
        }
    }

    public void writeByte(byte value) throws IOException {
        this.out.write(value & 255);
    }

    public void writeByteArray(byte[] value) throws IOException {
        writeLength(value.length);
        this.out.write(value, 0, value.length);
    }

    /**
     * Two bytes, high byte first; for example, 'A' becomes 0x00 0x41.
     */
    public void writeChar(char value) throws IOException {
        this.out.write((value >> 8) & 255);
        this.out.write((value >> 0) & 255);
    }

    public void writeCharArray(char[] value) throws IOException {
        writeLength(value.length);
        for (int i = 0; i < value.length; i++) {
            writeChar(value[i]);
        }
    }

    public void writeShort(short value) throws IOException {
        this.out.write((value >> 8) & 255);
        this.out.write((value >> 0) & 255);
    }

    public void writeShortArray(short[] value) throws IOException {
        writeLength(value.length);
        for (int i = 0; i < value.length; i++) {
            writeShort(value[i]);
        }
    }

    public void writeInt(int value) throws IOException {
        this.out.write((value >> 24) & 255);
        this.out.write((value >> 16) & 255);
        this.out.write((value >> 8) & 255);
        this.out.write((value >> 0) & 255);
    }

    public void writeIntArray(int[] value) throws IOException {
        writeLength(value.length);
        for (int i = 0; i < value.length; i++) {
            writeInt(value[i]);
        }
    }

    /**
     * High 32 bits first, then the low 32, each through writeInt.
     */
    public void writeLong(long value) throws IOException {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    public void writeLongArray(long[] value) throws IOException {
        writeLength(value.length);
        for (int i = 0; i < value.length; i++) {
            writeLong(value[i]);
        }
    }

    /**
     * Stored as its raw IEEE bit pattern, so NaN payloads and negative zero survive.
     */
    public void writeFloat(float value) throws IOException {
        writeInt(Float.floatToIntBits(value));
    }

    public void writeFloatArray(float[] value) throws IOException {
        writeLength(value.length);
        for (int i = 0; i < value.length; i++) {
            writeFloat(value[i]);
        }
    }

    public void writeDouble(double value) throws IOException {
        writeLong(Double.doubleToLongBits(value));
    }

    public void writeDoubleArray(double[] value) throws IOException {
        writeLength(value.length);
        for (int i = 0; i < value.length; i++) {
            writeDouble(value[i]);
        }
    }

    /**
     * Null is replaced by the shared null marker. saveTo runs twice, once into the counter to
     * measure and once for real, so it must write the same bytes both times. The layout is type,
     * size, then payload.
     */
    public void writeObject(ResourceLoader value) throws IOException {
        if (value == null) {
            value = NullMarker.INSTANCE;
        }
        // The counter is shared by every call, so it is cleared before each measurement.
        this.buffer.reset();
        value.saveTo(this.buffer);
        writeInt(value.getType());
        writeInt(this.buffer.getSize());
        value.saveTo(this);
    }

    public void writeString(String value) throws IOException {
        DataStreams.writeUtf(this.out, value);
    }

    public void writeStringArray(String[] value) throws IOException {
        writeLength(value.length);
        for (int i = 0; i < value.length; i++) {
            writeString(value[i]);
        }
    }

    // Variable-length length prefix: 7 bits per byte, most significant group first,
    // high bit set on every byte except the last; leading zero groups are skipped.
    private void writeLength(int value) throws IOException {
        // Negative counts are rejected, because the encoding has no sign.
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        // Only 4 bits remain above the four 7-bit groups, so this group masks with 15. For
        // example, 300 gives zero upper groups, then 2|128 = 0x82, then 300 & 127 = 0x2C; 5 gives
        // the single byte 0x05.
        int b0 = (value >> 28) & 15;
        boolean more = b0 != 0;
        if (more) {
            this.out.write((byte) (b0 | 128));
        }
        int b1 = (value >> 21) & 127;
        more |= b1 != 0;
        if (more) {
            this.out.write((byte) (b1 | 128));
        }
        int b2 = (value >> 14) & 127;
        more |= b2 != 0;
        if (more) {
            this.out.write((byte) (b2 | 128));
        }
        int b3 = (value >> 7) & 127;
        boolean more2 = (b3 != 0) | more;
        if (more2) {
            this.out.write((byte) (b3 | 128));
        }
        this.out.write((byte) (value & 127));
    }
}
