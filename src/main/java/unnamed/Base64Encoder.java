package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * BASE64 for TextCodec: write(bytes) encodes them, write(String) decodes the text;
 * the work is handed on to the JDK's java.util.Base64.
 */
public class Base64Encoder implements Encoder
{
  /**
   * Writes the BASE64 encoding of the given bytes.
   *
   * @return the number of bytes written.
   */
  public int write(byte[] data, int off, int length, OutputStream out) throws IOException
  {
    byte[] encoded = java.util.Base64.getEncoder().encode(java.util.Arrays.copyOfRange(data, off, off + length));
    out.write(encoded);
    return encoded.length;
  }

  /**
   * Writes the bytes that the BASE64 text stands for (white space in it is ignored).
   *
   * @return the number of bytes written.
   */
  public int write(String data, OutputStream out) throws IOException
  {
    byte[] decoded;
    try
    {
      decoded = java.util.Base64.getMimeDecoder().decode(data);
    }
    catch (IllegalArgumentException e)
    {
      throw new IOException(e.getMessage());
    }
    out.write(decoded);
    return decoded.length;
  }
}
