package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that hands every call on to the stream it wraps (CLDC has no FilterOutputStream).
 */
public class OutputStreamWrapper extends OutputStream
{
  protected final OutputStream stream;

  public OutputStreamWrapper(OutputStream stream)
  {
    this.stream = stream;
  }

  public void write(int b) throws IOException
  {
    stream.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    stream.write(b, off, len);
  }

  public void flush() throws IOException
  {
    stream.flush();
  }

  public void close() throws IOException
  {
    stream.close();
  }
}
