package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads typed data blocks: primitives, strings, arrays and nested blocks.
 */
public final class DataReader {

    private final DataBlockInputStream source;
    /**
     * True while a reader returned by openChild is open. Every read on this reader then throws
     * IllegalStateException.
     */
    private boolean subOpen;
    
    public DataReader(DataBlockInputStream root) {
        source=root;
    }
    
    /**
     * Inits a data reading from an input stream
     */
    public DataReader(InputStream is) throws IOException {
        // The block header is a big-endian type then size, read before the stream is wrapped with
        // that size.
        final int type = readInt(is);
        final int size = readInt(is);
        source = new LimitedInputStream(this, type, size, is);
    }

    public DataReader(DataInput in) throws IOException {
        final int type = in.readInt();
        final int size = in.readInt();
        source = new LimitedDataInput(this, type, size, in);
    }

    /**
     * Returns the type of reader stream. Type may be used for enforcing
     * protocol consistency if the reader stream may communicate different bits
     * of data.
     */
    public int getType() {
        return source.getKind();
    }

    // ----------------------------------------------------------------------
    //    General I/O functions
    // ----------------------------------------------------------------------

    public boolean readBoolean() throws IOException {
        if (subOpen)
            throw new IllegalStateException();
        return readBoolean(source);
    }

    private static boolean readBoolean(InputStream is) throws IOException {
        final int c0 = is.read();
        if (c0 == -1) {
            throw new EOFException();
        }
        // Any non-zero byte reads as true.
        return c0 != 0;
    }

    public byte readByte() throws IOException {
        if (subOpen)
            throw new IllegalStateException();
        return readByte(source);
    }

    private static byte readByte(InputStream is) throws IOException {
        final int c0 = is.read();
        if (c0 == -1) {
            throw new EOFException();
        }
        return (byte) c0;
    }

    public short readShort() throws IOException {
        if (subOpen)
            throw new IllegalStateException();
        return readShort(source);
    }

    private static short readShort(InputStream is) throws IOException {
        final int c0 = is.read();
        final int c1 = is.read();
        // The OR is negative if any read returned -1, because bytes 0..255 never set the sign bit.
        if ((c0 | c1) < 0) {
            throw new EOFException();
        }
        // Big-endian: bytes 0x01 0x02 give 0x0102 = 258.
        return (short) ((c0 << 8) | c1);
    }

    public char readChar() throws IOException {
        if (subOpen)
            throw new IllegalStateException();
        return readChar(source);
    }

    private static char readChar(InputStream is) throws IOException {
        final int c0 = is.read();
        final int c1 = is.read();
        if ((c0 | c1) < 0) {
            throw new EOFException();
        }
        return (char) ((c0 << 8) | (c1 << 0));
    }

    public int readInt() throws IOException {
        if (subOpen)
            throw new IllegalStateException();
        return readInt(source);
    }

    private static int readInt(InputStream is) throws IOException {
        final int c0 = is.read();
        final int c1 = is.read();
        final int c2 = is.read();
        final int c3 = is.read();
        if ((c0 | c1 | c2 | c3) < 0) {
            throw new EOFException();
        }
        // The two shifts by 8 move the first pair to bits 16-31. For example, bytes 0x00 0x00 0x01
        // 0x02 give 258.
        return (c0 << 8 | c1) << 8 << 8 | c2 << 8 | c3;
    }

    public long readLong() throws IOException {
        if (subOpen)
            throw new IllegalStateException();
        return readLong(source);
    }

    private static long readLong(InputStream is) throws IOException {
        final long n1 = ((long) readInt(is) << 32L);
        // The mask stops the low int's sign bit from spreading. Without it, a low int of -1 would
        // set all 64 bits.
        final long n2 = (((long) readInt(is) & 0x00000000FFFFFFFFL) << 0);
        return n1 | n2;
    }

    /**
     * The subOpen check happens inside readInt. readDouble does the same through readLong.
     */
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    public String readString() throws IOException {
        if (subOpen)
            throw new IllegalStateException();
        return readString(source);
    }

    private static String readString(InputStream is) throws IOException {
        return TextUtils.readUTF(is);
    }

    // ----------------------------------------------------------------------
    //    I/O of sub-data expressions
    // ----------------------------------------------------------------------

    /**
     * Returns a stream for reading the sub-expressions of this stream.
     * <p>
     * While the returned stream is open, reading from this stream fails.
     * 
     * @throws IllegalStateException
     *             if previous stream was not closed
     */
    public DataReader openChild() throws IOException {
        if (subOpen)
            throw new IllegalStateException();
        // The flag is set before the child header is read. The child is built on this reader, so
        // it has access to setSubOpen.
        subOpen = true;
        final int type = readInt(source);
        final int size = readInt(source);
        return new DataReader(new ChildBlockInputStream(this, type, size));
    }

    // ----------------------------------------------------------------------
    //    Encoded data I/O functions
    // ----------------------------------------------------------------------

    /*
     * Reads a variable-length encoded integer: 7-bit groups, most significant
     * first, where a set high bit means that another byte follows.
     */
    private int readVarint() throws IOException {
        // Example: bytes 0x81 0x01 give (1 << 7) | 1 = 129. Beyond five bytes, the earliest bits
        // are shifted out of the int. End of stream at the first byte is reported as a plain
        // IOException.
        if (subOpen)
            throw new IllegalStateException();
        int value = source.read();
        if (value == -1) {
            throw new IOException("-1");
        }
        int result = value & 0x7F;
        while ((value & 0x80) != 0) {
            value = source.read();
            if (value == -1) {
                throw new EOFException();
            }
            result <<= 7;
            result |= value & 0x7F;
        }
        return result;
    }

    /**
     * Reads and returns an array of booleans
     */
    public boolean[] readBooleanArray() throws IOException {
        // Every array starts with a varint count, so an empty array is the single byte 0x00. The
        // array is allocated at full size before any element is read.
        int size = readVarint();
        boolean[] result = new boolean[size];
        for (int i = 0; i < size; ++i)
            result[i] = readBoolean(source);
        return result;
    }

    /**
     * Reads and returns an array of bytes
     */
    public byte[] readByteArray() throws IOException {
        int offs = 0, size = readVarint();
        final byte[] result = new byte[size];
        // read may return fewer bytes than requested, so the loop continues until the count is
        // filled.
        while (size > 0) {
            final int bytesRead = source.read(result, offs, size);
            if (bytesRead == -1) {
                throw new EOFException();
            }
            size -= bytesRead;
            offs += bytesRead;
        }
        return result;
    }

    /**
     * Reads and returns an array of shorts
     */
    public short[] readShortArray() throws IOException {
        final int size = readVarint();
        final short[] result = new short[size];
        for (int i = 0; i < size; ++i)
            result[i] = readShort(source);
        return result;
    }

    /**
     * Reads and returns an array of chars
     */
    public char[] readCharArray() throws IOException {
        final int size = readVarint();
        final char[] result = new char[size];
        for (int i = 0; i < size; ++i)
            result[i] = readChar(source);
        return result;
    }

    /**
     * Reads and returns an array of ints
     */
    public int[] readIntArray() throws IOException {
        final int size = readVarint();
        final int[] result = new int[size];
        for (int i = 0; i < size; ++i)
            result[i] = readInt(source);
        return result;
    }

    /**
     * Reads and returns an array of longs
     */
    public long[] readLongArray() throws IOException {
        final int size = readVarint();
        final long[] result = new long[size];
        for (int i = 0; i < size; ++i)
            result[i] = readLong(source);
        return result;
    }

    /**
     * Reads and returns an array of floats
     */
    public float[] readFloatArray() throws IOException {
        final int size = readVarint();
        final float[] result = new float[size];
        for (int i = 0; i < size; ++i)
            result[i] = Float.intBitsToFloat(readInt(source));
        return result;
    }

    /**
     * Reads and returns an array of doubles
     */
    public double[] readDoubleArray() throws IOException {
        final int size = readVarint();
        final double[] result = new double[size];
        for (int i = 0; i < size; ++i)
            result[i] = Double.longBitsToDouble(readLong(source));
        return result;
    }

    /**
     * Reads and returns an array of Strings
     */
    public String[] readStringArray() throws IOException {
        final int size = readVarint();
        final String[] result = new String[size];
        for (int i = 0; i < result.length; ++i)
            result[i] = readString(source);
        return result;
    }

    // ----------------------------------------------------------------------
    //    Stream methods
    // ----------------------------------------------------------------------

    /**
     * Closes this data stream.
     */
    public void close() throws IOException {
        source.close();
    }

    /**
     * These static hooks give package stream classes access to the source and the flag without
     * adding public methods.
     */
    static InputStream getSource(DataReader reader) {
        return reader.source;
    }

    static void setSubOpen(DataReader reader, boolean open) {
        reader.subOpen = open;
    }
}
