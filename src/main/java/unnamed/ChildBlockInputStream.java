package unnamed;

import java.io.EOFException;
import java.io.IOException;

final class ChildBlockInputStream extends DataBlockInputStream {
    private final DataReader connection;

    public ChildBlockInputStream(DataReader connection, int type, int length) {
        super(type, length);
        this.connection = connection;
    }

    public int read() throws IOException {
        // Once the block is used up, reads return -1 without touching the source.
        if (isExhausted()) {
            return -1;
        }

        final int readResult = super.read();
        // The source ending before the block's length means a truncated block, reported as
        // EOFException rather than -1.
        if (readResult == -1) {
            throw new EOFException();
        } else {
            return readResult;
        }
    }

    public int read(byte[] buffer, int off, int len) throws IOException {
        // The sign check catches a negative offset or length, an end past the buffer, and int
        // overflow of off + len.
        if ((off | len | (off + len) | (buffer.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (isExhausted()) {
            return -1;
        }

        // A read never crosses the block's end, taking at most length - position bytes.
        final int bytesRead = DataReader.getSource(connection).read(buffer, off, Math.min(length - position, len));

        if (bytesRead == -1) {
            throw new EOFException();
        } else {
            position += bytesRead;

            return bytesRead;
        }
    }

    public long skip(long n) throws IOException {
        if (isExhausted()) {
            return 0;
        }

        final long skipped = DataReader.getSource(connection).skip(Math.min(length - position, n));

        position += skipped;

        return skipped;
    }

    public void close() throws IOException {
        super.close();

        // The rest of the block is skipped first, then the reader is freed for its next block.
        DataReader.setSubOpen(connection, false);
    }
}
