/*
 * Gathers written bytes in a fixed-size array and passes them to the subclass one block at a time
 * through writeBlock. A block is written when the array is full and more data arrives, or when the
 * stream closes; close then calls releaseResources.
 */
package unnamed;

import java.io.OutputStream;

public abstract class BlockOutputStream extends OutputStream {

    //The internal buffer where data is stored.
    private final byte[] buffer;

    //The number of valid bytes in the buffer.
    private int count;

    /**
     * Every block except the last one, written on close, holds exactly blockSize bytes.
     */
    public BlockOutputStream(int blockSize) {
        this.buffer = new byte[blockSize];
    }

    public final void write(int b) throws WrappedIOException {
        if (buffer.length == count) {
            flushBuffer();
        }
        buffer[count++] = (byte) (b & 0xFF);
    }

    public final void write(byte[] b, int off, int len)
            throws WrappedIOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || b.length < off + len) {
            throw new IndexOutOfBoundsException();
        }
        while (len > 0) {
            int spaceLeft = buffer.length - count;
            // A full array is flushed and this pass copies nothing, because spaceLeft is still
            // zero; the next pass recomputes it.
            if (0 == spaceLeft) {
                flushBuffer();
            }

            int bytes = Math.min(spaceLeft, len);
            System.arraycopy(b, off, buffer, count, bytes);
            off += bytes;
            count += bytes;
            len -= bytes;
        }
    }

    /**
     * Does nothing, so bytes reach writeBlock only when the array fills or on close.
     */
    public final void flush() {

    }

    public final void close() throws WrappedIOException {
        try {
            flushBuffer();
        } finally {
            releaseResources();
        }
    }

    private void flushBuffer() throws WrappedIOException {
        if (count > 0) {
            writeBlock(buffer, count);
            count = 0;
        }
    }

    protected abstract void writeBlock(byte[] buffer, int bytes)
            throws WrappedIOException;

    protected abstract void releaseResources() throws WrappedIOException;
}
