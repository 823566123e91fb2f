/*
 * Forwards writes to an underlying stream and calls ServerChannel.nextCounter after each
 * single-byte write, each chunk of a bulk write and each flush; close is forwarded without a
 * counter call.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends OutputStream
{
    private final OutputStream out;
    private final ServerChannel counter;

    public ProgressOutputStream(ServerChannel counter, OutputStream os)
    {
        this.counter = counter;
        out = os;
    }

    public void write(int b) throws IOException
    {
        out.write(b);
        ServerChannel.nextCounter(counter);
    }

    public void write(byte b[]) throws IOException
    {
        write(b, 0, b.length);
    }

    public void write(byte b[], int off, int len) throws IOException
    {
        // Bulk writes are split into chunks of at most 4096 bytes, with one counter call per
        // chunk. For example, 10000 bytes go out as 4096, 4096 and 1808, giving three calls; a
        // zero length writes and counts nothing.
        int bufSize = 4096;
        int bytesWritten;
        for(; len > 0; len -= bytesWritten)
        {
            bytesWritten = Math.min(bufSize, len);
            out.write(b, off, bytesWritten);
            ServerChannel.nextCounter(counter);
            off += bytesWritten;
        }

    }

    public void close() throws IOException
    {
        out.close();
    }

    public void flush() throws IOException
    {
        out.flush();
        ServerChannel.nextCounter(counter);
    }
}
