package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most limit bytes of one packet from the shared source. An I/O failure closes this
 * stream and reports the failure to the owner's exchanger before rethrowing.
 */
public final class PacketInputStream extends InputStream
{
    private int remaining;
    private boolean closed;
    private final InputStream source;
    private final ServerChannel owner;

    public PacketInputStream(ServerChannel owner, int limit, InputStream input)
    {
        this.owner = owner;
        remaining = limit;
        source = input;
    }

    public int available() throws IOException
    {
        if (closed)
        {
            throw new IOException("C");
        }
        else
        {
            try
            {
                // Capped at remaining, so a caller never sees bytes that belong to the next
                // packet.
                return Math.min(remaining, source.available());
            }
            catch (IOException ex)
            {
                abort();
                throw ex;
            }
        }
    }

    public int read() throws IOException
    {
        if (closed)
        {
            throw new IOException("C");
        }
        else if (remaining == 0)
        {
            // The packet's end reads as end of stream, even if the source holds more bytes.
            return -1;
        }
        else
        {
            try
            {
                int result = source.read();
                if (result != -1)
                {
                    --remaining;
                }

                return result;
            }
            catch (IOException ex)
            {
                abort();
                throw ex;
            }
        }
    }

    public int read(byte[] buffer, int off, int len) throws IOException
    {
        if (closed)
        {
            throw new IOException("C");
        }
        else if (remaining == 0)
        {
            return -1;
        }
        else
        {
            try
            {
                // The request is cut to remaining so a read never passes the packet's end. For
                // example, with remaining 3 and len 10, at most 3 bytes are read.
                int bytesRead = source.read(buffer, off, Math.min(remaining, len));
                if (bytesRead > 0)
                {
                    remaining -= bytesRead;
                }

                return bytesRead;
            }
            catch (IOException ex)
            {
                abort();
                throw ex;
            }
        }
    }

    public long skip(long n) throws IOException
    {
        if (closed)
        {
            throw new IOException("C");
        }
        else
        {
            try
            {
                long bytesSkipped = source.skip(Math.min(remaining, n));
                // The skip was asked for at most remaining bytes, so the count fits back into an
                // int.
                remaining = (int) (remaining - bytesSkipped);
                return bytesSkipped;
            }
            catch (IOException ex)
            {
                abort();
                throw ex;
            }
        }
    }

    public void close() throws IOException
    {
        if (!closed)
        {
            // Drains the unread rest so the source is left at the start of the next packet. A
            // second close does nothing.
            drain();
        }

        // Set only after draining, because drain reads through skip and read, which throw once
        // closed is set.
        closed = true;
    }

    private void abort()
    {
        // Set first so that every later call throws instead of reading from a broken source.
        closed = true;
        ServerChannel.getExchanger(owner).fireFailure();
    }

    private void drain() throws IOException
    {
        if (closed)
        {
            throw new IOException("C");
        }
        else
        {
            while (remaining > 0)
            {
                // skip may return 0 before the end. A single read then tells progress from the end
                // of the source, which stops the loop early.
                if (skip(remaining) == 0 && read() == -1)
                {
                    break;
                }
            }

        }
    }
}
