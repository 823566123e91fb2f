/*
 * XORs every byte written with a repeating key before passing it on. The key position carries
 * across calls, so split writes produce the same bytes as one large write, and writing the output
 * again with the same key from the same position restores the input.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class XorOutputStream
        extends OutputStream {
    private OutputStream target;
    private final byte[] key;
    private final byte[] buffer;
    private int keyPosition;

    public XorOutputStream(OutputStream os, byte[] key, int bufferSize) {
        this.target = os;
        this.key = key;
        // The scratch buffer holds at least one byte, so the chunk loop always makes progress.
        this.buffer = new byte[Math.max(1, bufferSize)];
    }

    public void write(int b) throws IOException {
        this.target.write(b ^ this.key[(this.keyPosition++)]);
        // Wraps the position. With a key of length 3 at position 2, this byte uses key[2] and the
        // next one uses key[0].
        this.keyPosition %= this.key.length;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        }
        // off + len < 0 catches int overflow of the sum.
        if ((off < 0) || (off > b.length) || (len < 0) || (off + len > b.length) || (off + len < 0)) {
            throw new IndexOutOfBoundsException();
        }
        int keySize = this.key.length;
        int n = this.keyPosition;
        // Works through the data in chunks the size of the buffer, continuing the key position n
        // from the previous chunk.
        while (len > 0) {
            int count = Math.min(this.buffer.length, len);
            for (int i = 0; i < count; i++) {
                this.buffer[i] = ((byte) (b[(off + i)] ^ this.key[n++]));
                n %= keySize;
            }
            this.target.write(this.buffer, 0, count);
            off += count;
            len -= count;
        }
        this.keyPosition = n;
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    public void flush()
            throws IOException {
        this.target.flush();
    }

    public void close()
            throws IOException {
        this.target.close();
    }
}
