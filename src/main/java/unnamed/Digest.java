package unnamed;

/**
 * SHA-1 as a ByteBuffer digest (writeByte/writeBytes, then readBytes of remaining() bytes), for DigestOutputStream.
 */
public class Digest extends HashEngine implements ByteBuffer
{
  public int remaining()
  {
    return getHashSize();
  }

  public void writeByte(byte value)
  {
    update(new byte[] { value }, 0, 1);
  }

  public void writeBytes(byte[] data, int offset, int length)
  {
    update(data, offset, length);
  }

  public int readBytes(byte[] output, int offset)
  {
    return finish(output, offset);
  }
}
