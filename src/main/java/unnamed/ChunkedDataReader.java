/*
 * Reads a big-endian stream of chunks through its own buffer and implements DataInput on top of
 * it; each chunk is an int id, an int length and its payload. position counts every byte consumed
 * since the stream start, and readChunkId compares it with chunkEnd to skip any payload the caller
 * left unread. peekChunkId caches the next id together with the position where it was read, so the
 * following readChunkId returns it without reading again. A dedicated id ends the list, and every
 * later readChunkId returns that id. The array readers grow their arrays step by step while
 * reading, so a large declared size is not allocated all at once.
 */
package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedDataReader implements DataInput {
    private final InputStream input;
    /**
     * Stream offset where the current chunk's payload ends. It starts just after the six header
     * bytes, so the first readChunkId reads an id immediately.
     */
    private int chunkEnd;
    private int chunkLength;
    private boolean endOfChunks;
    /**
     * Position at which peekedChunkId was read, or -1 when no peek is pending.
     */
    private long peekedPosition = -1L;
    private int peekedChunkId = 1162823201;
    private final byte[] scratch;
    private final byte[] buffer;
    private int position;
    private int bufferPos;
    private int bufferLimit;

    public ChunkedDataReader(InputStream in, int bufferSize) throws IOException {
        this.input = in;
        this.scratch = new byte[8];
        // At least one byte, because a zero-length read would return 0 forever and fillBuffer
        // would never leave its loop.
        this.buffer = new byte[Math.max(bufferSize, 1)];
        // Skip the stream header.
        readInt();
        readShort();
        chunkEnd = position;
    }

    public int readChunkId() throws IOException, DataLoadException {
        if (peekedPosition == position) {
            peekedPosition = -1;
            return peekedChunkId;
        }
        if (endOfChunks) {
            return 1162823201;
        }
        // The caller consumed more bytes than the chunk declared.
        if (position > chunkEnd) {
            throw new DataLoadException();
        }
        // Example: in a chunk of length 10 where the caller read 3 bytes, 7 bytes are left to
        // skip. A shortfall means the stream ended first.
        if (position < chunkEnd) {
            skipBytes(chunkEnd - position);
            if (chunkEnd != position) {
                throw new IOException("Could not advance to the next chunk.");
            }
        }
        int magic = readInt();
        // This id marks the end of the chunk list.
        if (magic == 1162823201) {
            endOfChunks = true;
            chunkLength = 0;
            return magic;
        }
        // chunkEnd is set only after the length has been read, so it points just past this chunk's
        // payload.
        chunkLength = readInt();
        chunkEnd = position + chunkLength;
        return magic;
    }

    /**
     * Discards chunks until it finds one with the expected id. Reaching the end marker first
     * throws IOException.
     */
    public void seekToChunk(int expectedChunkId) throws IOException, DataLoadException {
        int id;
        do {
            id = readChunkId();
            if (id == 1162823201) {
                throw new IOException();
            }
        } while (id != expectedChunkId);
    }

    /**
     * Reads the next chunk header ahead of time, and readChunkId has already set chunkEnd for that
     * chunk. A later readChunkId or peek at the same position returns the cached id.
     */
    public int peekChunkId() throws IOException, DataLoadException {
        if (peekedPosition != position) {
            peekedChunkId = readChunkId();
            peekedPosition = position;
        }
        return peekedChunkId;
    }

    /**
     * Loops past reads that return zero. At end of stream it leaves bufferLimit at 0, so the
     * caller sees no data and throws or stops.
     */
    private void fillBuffer() throws IOException {
        bufferPos = 0;
        bufferLimit = 0;
        while (bufferLimit == 0) {
            int count = input.read(buffer, 0, buffer.length);
            if (count == -1) {
                return;
            }
            bufferLimit = count;
        }
    }

    public boolean readBoolean() throws IOException {
        return readUnsignedByte() != 0;
    }

    public byte readByte() throws IOException {
        return (byte) readUnsignedByte();
    }

    public int readUnsignedByte() throws IOException {
        if (bufferLimit <= bufferPos) {
            fillBuffer();
        }
        if (bufferLimit <= bufferPos) {
            throw new EOFException();
        }
        // position advances with every consumed byte, and readChunkId relies on that count.
        position++;
        return buffer[bufferPos++] & 0xff;
    }

    public short readShort() throws IOException {
        int hi = readUnsignedByte();
        return (short) (hi << 8 | readUnsignedByte());
    }

    public int readUnsignedShort() throws IOException {
        int hi = readUnsignedByte();
        return hi << 8 | readUnsignedByte();
    }

    public char readChar() throws IOException {
        int hi = readUnsignedByte();
        return (char) (hi << 8 | readUnsignedByte());
    }

    public int readInt() throws IOException {
        int v = readUnsignedByte();
        v = v << 8 | readUnsignedByte();
        v = v << 8 | readUnsignedByte();
        return v << 8 | readUnsignedByte();
    }

    public long readLong() throws IOException {
        this.readFully(scratch, 0, 8);
        // Each half is built as an int. The high half is shifted into the upper 32 bits, and the
        // low half is masked so its sign cannot spill into them.
        long hi = (long)((scratch[0] & 0xff) << 24 | (scratch[1] & 0xff) << 16 | (scratch[2] & 0xff) << 8 | scratch[3] & 0xff) << 32;
        long lo = ((scratch[4] & 0xff) << 24 | (scratch[5] & 0xff) << 16 | (scratch[6] & 0xff) << 8 | scratch[7] & 0xff) & 0xffffffffL;
        return hi | lo;
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * An unsigned 16-bit byte count comes first, then that many bytes, which TextUtils.decodeUtf8
     * turns into the string.
     */
    public String readUTF() throws IOException {
        int len = readUnsignedShort();
        byte[] bytes = new byte[len];
        readFully(bytes, 0, len);
        return TextUtils.decodeUtf8(bytes, 0, len);
    }

    /**
     * Copies from the buffer and refills it when empty. If the stream ends before len bytes
     * arrive, it throws EOFException, and the bytes already copied stay in b.
     */
    public void readFully(byte[] b, int off, int len) throws IOException {
        if (len < 0) {
            throw new IndexOutOfBoundsException();
        }
        int count;
        for (int n = 0; n < len; n += count) {
            if (bufferLimit <= bufferPos) {
                fillBuffer();
            }
            count = -1;
            if (bufferLimit > bufferPos) {
                count = Math.min(bufferLimit - bufferPos, len - n);
                System.arraycopy(buffer, bufferPos, b, off + n, count);
                bufferPos += count;
                position += count;
            }
            if (count < 0) {
                throw new EOFException();
            }
        }
    }

    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    /**
     * Unlike readFully, it stops quietly at end of stream and returns the count actually skipped,
     * which may be below n.
     */
    public int skipBytes(int n) throws IOException {
        int total;
        int skipped;
        for (total = 0; total < n; total += skipped) {
            if (bufferLimit <= bufferPos) {
                fillBuffer();
            }
            skipped = 0;
            if (bufferLimit > bufferPos) {
                skipped = Math.min(bufferLimit - bufferPos, n - total);
                bufferPos += skipped;
                position += skipped;
            }
            if (skipped <= 0) {
                break;
            }
        }
        return total;
    }

    private static int checkArraySize(int size) throws IOException {
        if (size < 0) {
            throw new IOException("Negative array size.");
        }
        return size;
    }

    /**
     * Doubles the length but never past the declared size. The arithmetic uses long, so doubling a
     * large length cannot overflow.
     */
    private static int grownLength(int current, int size) {
        return (int) Math.min((long) size, (long) current * 2L);
    }

    /**
     * Example with a 4096-byte buffer and size 10000: the array starts at 4096, grows to 8192,
     * then to 10000, and each pass fills the new space with readFully. Size 0 yields an empty
     * array.
     */
    public byte[] readByteArray() throws IOException {
        int size = checkArraySize(readInt());
        byte[] result = new byte[Math.min(size, buffer.length)];
        int n = 0;
        while (n < size) {
            if (n == result.length) {
                byte[] grown = new byte[grownLength(n, size)];
                System.arraycopy(result, 0, grown, 0, n);
                result = grown;
            }
            int count = result.length - n;
            readFully(result, n, count);
            n += count;
        }
        return result;
    }

    public short[] readShortArray() throws IOException {
        int size = checkArraySize(readInt());
        short[] result = new short[Math.min(size, buffer.length)];
        for (int i = 0; i < size; i++) {
            if (i == result.length) {
                short[] grown = new short[grownLength(i, size)];
                System.arraycopy(result, 0, grown, 0, i);
                result = grown;
            }
            result[i] = readShort();
        }
        return result;
    }

    public int[] readIntArray() throws IOException {
        int size = checkArraySize(readInt());
        int[] table = new int[Math.min(size, buffer.length)];
        for (int i = 0; i < size; i++) {
            if (i == table.length) {
                int[] grown = new int[grownLength(i, size)];
                System.arraycopy(table, 0, grown, 0, i);
                table = grown;
            }
            table[i] = readInt();
        }
        return table;
    }

    public String[] readStringArray() throws IOException {
        // The count is read as a signed short, so values above 32767 arrive negative and
        // checkArraySize rejects them.
        int size = checkArraySize(readShort());
        String[] result = new String[size];
        for (int i = 0; i < result.length; i++) {
            result[i] = readUTF();
        }
        return result;
    }

    // DataInput of the host JDK asks for it (CLDC's has none): the bytes up to '\n', '\r' left out
    public String readLine() throws IOException {
        StringBuffer line = new StringBuffer();
        // End of stream before a newline throws EOFException. Each byte becomes one char without
        // any decoding.
        for (int c = readUnsignedByte(); c != '\n'; c = readUnsignedByte()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
