package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream2 extends InputStream
{
    private int remaining;
    private boolean closed;
    private final InputStream source;
    private final ExchangeTask2 owner;

    public LimitedInputStream2(ExchangeTask2 owner, int limit, InputStream input)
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
            drain();
        }

        closed = true;
    }

    private void abort()
    {
        closed = true;
        ExchangeTask2.getExchanger(owner).fireFailure();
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
                if (skip(remaining) == 0 && read() == -1)
                {
                    break;
                }
            }

        }
    }
}
