/*
 * A PrimitiveWriter that writes nothing and only adds up how many bytes each call would take, so
 * passing it to a saveTo measures the serialised size. Primitives count their fixed width. Arrays
 * add a variable-length count prefix, and strings add 2 plus their modified UTF-8 length. reset
 * zeroes the total before the counter is reused.
 */
package unnamed;

import java.io.IOException;

public class SizeCounter implements PrimitiveWriter {
    private int size;

    public int getSize() {
        return size;
    }

    public void reset() {
        size = 0;
    }

    public void writeBoolean(boolean value) {
        size++;
    }

    public void writeBooleanArray(boolean[] values) {
        size += arraySize(values.length, 1);
    }

    public void writeByte(byte value) {
        size++;
    }

    public void writeByteArray(byte[] values) {
        size += arraySize(values.length, 1);
    }

    public void writeShort(short value) {
        size += 2;
    }

    public void writeShortArray(short[] values) {
        size += arraySize(values.length, 2);
    }

    public void writeChar(char value) {
        size += 2;
    }

    public void writeCharArray(char[] values) {
        size += arraySize(values.length, 2);
    }

    public void writeInt(int value) {
        size += 4;
    }

    public void writeIntArray(int[] values) {
        size += arraySize(values.length, 4);
    }

    public void writeLong(long value) {
        size += 8;
    }

    public void writeLongArray(long[] values) {
        size += arraySize(values.length, 8);
    }

    public void writeFloat(float value) {
        size += 4;
    }

    public void writeFloatArray(float[] values) {
        size += arraySize(values.length, 4);
    }

    public void writeDouble(double value) {
        size += 8;
    }

    public void writeDoubleArray(double[] values) {
        size += arraySize(values.length, 8);
    }

    /**
     * Each object adds a fixed 8 bytes plus whatever its own saveTo writes into this counter; null
     * is measured through NullMarker.
     */
    public void writeObject(ResourceLoader value) throws IOException {
        size += 8;
        if (value != null) {
            value.saveTo(this);
        } else {
            NullMarker.INSTANCE.saveTo(this);
        }
    }

    public void writeString(String value) {
        size += 2 + DataStreams.modifiedUtf8Length(value);
    }

    public void writeStringArray(String[] values) {
        // The count uses the variable-length prefix, while each string still carries its own
        // 2-byte length.
        size += lengthPrefixSize(values.length);
        for (int i = 0; i < values.length; i++) {
            writeString(values[i]);
        }
    }

    /**
     * Counts 7-bit groups, with the top group holding 4 bits. Once a higher group is non-zero,
     * more stays true, so zero groups below it still count. Lengths 0 to 127 take 1 byte, 128
     * takes 2, and 2^21 takes 4; anything of 2^28 or more takes 5.
     */
    private int lengthPrefixSize(int length) {
        if (length < 0) {
            throw new IllegalArgumentException();
        }

        int result = 1;
        boolean more = ((length >> 28) & 0b00001111) != 0;

        if (more) result++;
        more |= ((length >> 21) & 0b01111111) != 0;

        if (more) result++;
        more |= ((length >> 14) & 0b01111111) != 0;

        if (more) result++;
        more |= ((length >> 7) & 0b01111111) != 0;

        if (more) result++;

        return result;
    }

    private int arraySize(int length, int elementSize) {
        // For example, an int array of 200 elements gives 2 + 200 * 4 = 802.
        return lengthPrefixSize(length) + length * elementSize;
    }
}
