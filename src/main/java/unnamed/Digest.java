package unnamed;

public abstract interface Digest
{
  public abstract int remaining();

  public abstract void writeByte(byte value);

  public abstract void writeBytes(byte[] data, int offset, int length);

  /**
   * Bytes go in through writeByte and writeBytes, and results come out through readBytes.
   */
  public abstract int readBytes(byte[] output, int offset);
}
