package unnamed;

/**
 * SHA-1 as a Digest (writeByte/writeBytes, then readBytes of remaining() bytes), for DigestOutputStream.
 */
public class Sha1Digest extends HashEngine implements Digest
{
  /**
   * Always the full hash size, to be read in one call.
   */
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
    // Ends the hash and writes it into output from offset.
    return finish(output, offset);
  }
}
