/*
 * Splits a stream into bounded per-record streams. The stream starts with an int record count,
 * followed by length-prefixed records. consumed counts the bytes taken from the source, and limit
 * marks where the current record ends. nextRecord skips whatever the previous record's reader left
 * unread, reads the next length and moves limit past that record. BoundedInputStream reads through
 * the static accessors, which update the same two counters, so records must be read in order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ChunkedInputReader {

    private final int tagSize = 4;

    private final int lengthSize = 4;

    private final int recordCount;

    private final InputStream source;

    private int consumed = 0;

    /**
     * Starts at the end of the 4-byte count, so the first nextRecord skips nothing.
     */
    private int limit = tagSize;

    public ChunkedInputReader(InputStream in) throws IOException {
        this.source = in;
        recordCount = readRecordCount();
    }

    public InputStream nextRecord() throws IOException {
        skipBytes(limit - consumed);
        // Example: after the count, consumed is 4 and limit is 4. A length of 10 makes consumed 8
        // and limit 18, so the body is bytes 8 to 17. The + tagSize accounts for the length header
        // just read.
        limit += readLength() + tagSize;
        return new BoundedInputStream(this);
    }

    public int getRecordCount() {
        return recordCount;
    }

    private void skipBytes(long n) throws IOException {
        int toRead = clampToLimit((int) n);
        consumed += toRead;
        if (toRead != 0) {
            DataStreams.skipFully(source, toRead);
        }
    }

    private int clampToLimit(int requested) {
        // A request that would pass limit shrinks to the bytes left in the record; for example,
        // limit 18, consumed 15 and request 10 give 3.
        int diff = limit - (consumed + requested);
        int result = diff < 0 ? limit - consumed : requested;
        return result;
    }

    private int readRecordCount() throws IOException {
        consumed += lengthSize;
        return DataStreams.readInt(source);
    }

    private int readLength() throws IOException {
        consumed += lengthSize;
        return DataStreams.readInt(source);
    }

    // Accessors used by BoundedInputStream
    static int clampToLimitOf(ChunkedInputReader reader, int requested) {
        return reader.clampToLimit(requested);
    }

    static InputStream sourceOf(ChunkedInputReader reader) {
        return reader.source;
    }

    static int consumedPostIncrement(ChunkedInputReader reader) {
        return reader.consumed++;
    }

    static int advanceConsumed(ChunkedInputReader reader, int count) {
        return reader.consumed += count;
    }

    static int limitOf(ChunkedInputReader reader) {
        return reader.limit;
    }

    static int consumedOf(ChunkedInputReader reader) {
        return reader.consumed;
    }

    static void skipBytesOf(ChunkedInputReader reader, long n) throws IOException {
        reader.skipBytes(n);
    }
}
