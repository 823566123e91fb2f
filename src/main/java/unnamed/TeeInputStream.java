/*
 * Wraps an input stream and copies every byte actually read into a second output stream, for
 * example to keep a copy of data as it is consumed.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link InputStream} wrapper that "tees" all data read into a supplied
 * {@link OutputStream}.
 */
public class TeeInputStream extends InputStream {
    private final InputStream source;
    private final OutputStream tee;

    public TeeInputStream(InputStream in, OutputStream teeOut) {
        source = in;
        tee = teeOut;
    }

    public int available() throws IOException {
        return source.available();
    }

    /**
     * Failures while flushing or closing the copy target are ignored, so the source stream is
     * closed in every case.
     */
    public void close() throws IOException {
        try {
            tee.flush();
            tee.close();
        } catch (IOException e) {
            /* ignore */

        }
        source.close();
    }

    public int read() throws IOException {
        int value = source.read();
        // End of stream (-1) is not copied.
        if (value >= 0) {
            tee.write(value);
        }
        return value;
    }

    public int read(byte[] buffer, int off, int len) throws IOException {
        int bytesRead = source.read(buffer, off, len);
        // Only the bytes actually read are copied; 0 or -1 copies nothing.
        if (bytesRead > 0) {
            tee.write(buffer, off, bytesRead);
        }
        return bytesRead;
    }
}
