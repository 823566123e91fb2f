package unnamed;

/**
 * Buffers the input of a block cipher (a Transform) so that data of any length can be
 * processed; the last partial block is only accepted by a stream mode (CFB).
 */
public class BufferedCipherWrapper
{
  protected final byte[] buf;
  protected int bufOff;
  protected boolean forEncryption;
  protected final Transform cipher;
  private final boolean partialBlockOkay;

  public BufferedCipherWrapper(Transform cipher)
  {
    this.cipher = cipher;
    buf = new byte[cipher.getStatus()];
    bufOff = 0;
    partialBlockOkay = cipher instanceof CfbBlockCipher;
  }

  public void initialize(boolean forEncryption, CipherParameters params)
  {
    this.forEncryption = forEncryption;
    reset();
    cipher.process(forEncryption, params);
  }

  /**
   * @return the space needed for the output of process and finish on len more bytes.
   */
  public int getOutputSize(int len)
  {
    return len + bufOff;
  }

  /**
   * Processes len bytes of in; whole blocks go to out at outOff, the rest stays buffered.
   *
   * @return the number of bytes written to out.
   */
  public int process(byte[] in, int inOff, int len, byte[] out, int outOff)
  {
    int blockSize = buf.length;
    int resultLen = 0;
    int gapLen = buf.length - bufOff;
    if (len > gapLen)
    {
      System.arraycopy(in, inOff, buf, bufOff, gapLen);
      resultLen += cipher.transform(buf, 0, out, outOff);
      bufOff = 0;
      len -= gapLen;
      inOff += gapLen;
      while (len > buf.length)
      {
        resultLen += cipher.transform(in, inOff, out, outOff + resultLen);
        len -= blockSize;
        inOff += blockSize;
      }
    }
    System.arraycopy(in, inOff, buf, bufOff, len);
    bufOff += len;
    if (bufOff == buf.length)
    {
      resultLen += cipher.transform(buf, 0, out, outOff + resultLen);
      bufOff = 0;
    }
    return resultLen;
  }

  /**
   * Processes what is left in the buffer to out at outOff and resets the cipher.
   *
   * @return the number of bytes written to out.
   */
  public int finish(byte[] out, int outOff) throws MessageException
  {
    try
    {
      int resultLen = 0;
      if (bufOff != 0)
      {
        if (!partialBlockOkay)
        {
          throw new SimpleException("data not block size aligned");
        }
        cipher.transform(buf, 0, buf, 0);
        resultLen = bufOff;
        bufOff = 0;
        System.arraycopy(buf, 0, out, outOff, resultLen);
      }
      return resultLen;
    }
    finally
    {
      reset();
    }
  }

  public void reset()
  {
    for (int i = 0; i < buf.length; i++)
    {
      buf[i] = 0;
    }
    bufOff = 0;
    cipher.reset();
  }
}
