package unnamed;

import java.io.InputStream;

public abstract class BlockInputStream extends InputStream {

    private final byte[] buffer;
    private int position;
    private int limit;

    public BlockInputStream(int blockSize) {
        buffer = new byte[blockSize];
    }

    public final int read() throws WrappedIOException {
        if (limit == position && !refill()) {
            return -1;
        }
        return buffer[position++] & 0xFF;
    }

    public final int read(byte[] dest, int off, int len) throws WrappedIOException {
        if (dest == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || dest.length < off + len) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        if (limit == this.position && !refill()) {
            return -1;
        }

        final int bytesRead = Math.min(limit - this.position, len);
        System.arraycopy(this.buffer, this.position, dest, off, bytesRead);
        this.position += bytesRead;
        return bytesRead;
    }

    public final long skip(long n) throws WrappedIOException {
        if (n <= 0)
            return 0;

        long skipped = Math.min(limit - position, n);
        position += (int) skipped;

        // Skip whole blocks without reading them
        if (skipped < n) {
            long blocksToSkip = (n - skipped) / buffer.length;
            skipBlocks(blocksToSkip);
            limit = 0;
            position = 0;
            skipped += blocksToSkip * buffer.length;
        }

        if (skipped < n) {
            if (limit == position && !refill()) {
                return skipped;
            }
            long left = Math.min(limit - position, n - skipped);
            position += (int) left;
            skipped += left;
        }

        return skipped;
    }

    private final boolean refill() throws WrappedIOException {
        position = 0;
        limit = 0;
        limit = fillBuffer(buffer);
        return limit > 0;
    }

    protected abstract void skipBlocks(long blocks) throws WrappedIOException;

    protected abstract int fillBuffer(byte[] buffer) throws WrappedIOException;
}
