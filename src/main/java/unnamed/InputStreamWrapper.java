package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that hands every call on to the stream it wraps (CLDC has no FilterInputStream).
 */
public class InputStreamWrapper extends InputStream
{
  protected final InputStream stream;

  public InputStreamWrapper(InputStream stream)
  {
    this.stream = stream;
  }

  public int read() throws IOException
  {
    return stream.read();
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    return stream.read(b, off, len);
  }

  public long skip(long n) throws IOException
  {
    return stream.skip(n);
  }

  public int available() throws IOException
  {
    return stream.available();
  }

  public void close() throws IOException
  {
    stream.close();
  }
}
