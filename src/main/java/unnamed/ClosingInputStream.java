/*
 * Wraps a stream so that closing it first reads and discards whatever input remains, then closes
 * the underlying stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class ClosingInputStream
        extends DataInputStream {
    ClosingInputStream(SessionConnection owner, InputStream stream) {
        super(stream);
        this.owner = owner;
    }

    /**
     * The flag is set only after super.close returns, so later calls return at once, while a close
     * that threw can be retried.
     */
    public void close()
            throws IOException {
        if (closed) {
            return;
        }
        // Drain the remaining input before closing.
        while (read() != -1) {
        }
        super.close();
        closed = true;
    }

    private final SessionConnection owner;
    private boolean closed;
}
