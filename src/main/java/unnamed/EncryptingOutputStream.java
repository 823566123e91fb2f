/*
 * Collects written bytes in a 10240-byte buffer. Each flush encrypts the buffered bytes with
 * SecureChannel and writes the result to the wrapped stream through DataStreams.writeByteArray. A
 * block is therefore emitted whenever the buffer fills, on an explicit flush and on close.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

class EncryptingOutputStream extends OutputStream {

    private final SecureChannel cipher;

    private final OutputStream out;

    private final byte[] buffer;

    private int count;

    private volatile boolean closed;

    EncryptingOutputStream(SecureChannel cipher, OutputStream out) {
        this.cipher = cipher;
        this.out = out;
        this.buffer = new byte[10240];
    }

    public final void write(byte b[], int off, int len)
            throws IOException {
        // A negative offset, length or end, an end past the array, or an off + len that overflows
        // leaves a negative value in the OR and is rejected.
        if ((off | len | (b.length - (len + off)) | (off + len)) < 0) {
            throw new IndexOutOfBoundsException();
        }
        while (len > 0) {
            // Copies as much as fits. For example, with 10000 bytes buffered and 1000 to write,
            // 240 are copied and the full buffer is flushed; the other 760 then go into the
            // emptied buffer.
            int chunk = Math.min(buffer.length - count, len);
            System.arraycopy(b, off, buffer, count, chunk);
            off += chunk;
            len -= chunk;
            count += chunk;
            if (count == buffer.length) {
                flush();
            }
        }
    }

    public final void write(int b) throws IOException {
        buffer[count++] = (byte) b;
        if (count == buffer.length) {
            flush();
        }
    }

    public final void close() throws IOException {
        if (!closed) {
            flush();
        }
        // A second close skips the flush, which would throw once closed is set, but still closes
        // the wrapped stream again.
        closed = true;
        out.close();
    }

    public final synchronized void flush() throws IOException {
        // Any flush after close fails, including one that a write triggers when the buffer fills.
        if (closed) {
            throw new IOException("C");
        }
        if (count > 0) {
            byte[] encryptedData = cipher.encrypt(buffer, 0, count);
            DataStreams.writeByteArray(encryptedData, out);
            out.flush();
            count = 0;
        }
    }
}
