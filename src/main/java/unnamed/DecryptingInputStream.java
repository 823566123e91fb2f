/*
 * Turns a stream of length-prefixed encrypted blocks into one continuous stream of decrypted
 * bytes. Each read is served from the current decrypted block. Once that block is used up, the
 * next block is read whole and decrypted through SecureChannel. End of input is reported when the
 * first length byte of the next block hits end of stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DecryptingInputStream extends InputStream {

    private final InputStream input;

    private final SecureChannel cipher;

    /**
     * Decrypted bytes of the block now being read; null before the first read and after the last
     * block.
     */
    private volatile ByteArrayInputStream current;

    DecryptingInputStream(SecureChannel cipher, InputStream input) {
        this.cipher = cipher;
        this.input = input;
    }

    // Each block is prefixed with its length as a big-endian int.
    private ByteArrayInputStream readNextBlock() throws IOException {
        int b0 = input.read();
        // A clean end of stream is accepted only before a block starts; end of stream inside the
        // header or body is an error.
        if (b0 == -1) {
            return null;
        }
        int b1 = input.read(),
                b2 = input.read(),
                b3 = input.read();
        // If any of the other three length bytes is -1, the OR is negative, meaning the stream
        // ended inside the length header.
        if ((b1 | b2 | b3) < 0) {
            throw new EOFException("L:["+b0+'|'+b1+'|'+b2+'|'+b3+']');
        }
        int off = 0;
        // Example: the bytes 0, 0, 1, 0 give 256. A set top bit in b0 gives a negative length,
        // which is rejected below.
        int len = (((b0 << 8 | b1) << 8 | b2) << 8 | b3);
        if (len < 0) {
            throw new IOException("L=" + len);
        }
        // the block grows with the bytes actually read instead of trusting the declared length up front
        byte[] chunk = new byte[Math.min(len, 8192)];
        ByteArrayOutputStream data = new ByteArrayOutputStream(chunk.length);

        while (len > 0) {
            // Reads at most 8192 bytes per call and never past the declared length; off only
            // tracks progress for the error message.
            int bytesRead = input.read(chunk, 0, Math.min(len, chunk.length));
            if (bytesRead == -1) {
                throw new EOFException("off="+off+";left="+len+':'+input.getClass().getName());
            }
            data.write(chunk, 0, bytesRead);
            len -= bytesRead;
            off += bytesRead;
        }
        return new ByteArrayInputStream(cipher.decrypt(data.toByteArray()));
    }

    public int available() {
        // Counts only the bytes left in the decrypted block, not those still waiting in the
        // underlying stream.
        return current != null ? current.available() : 0;
    }

    public final int read() throws IOException {
        if (current == null || current.available() <= 0) {
            current = readNextBlock();
            if (current == null) {
                return -1;
            }
        }
        return current.read();
    }

    public int read(byte[] buffer, int off, int len) throws IOException {
        // A new block is fetched only when the current one is missing or used up, so one call
        // never spans two blocks and may return fewer bytes than len.
        if (current == null || current.available() <= 0) {
            current = readNextBlock();
            if (current == null) {
                return -1;
            }
        }
        return current.read(buffer, off, len);
    }

    public final void close() throws IOException {
        DataStreams.closeInputQuietly(current);
        input.close();
    }
}
