package unnamed;

/**
 * A buffered block cipher that pads the last block (BlockPadding: PKCS#7) when encrypting
 * and takes the padding off when decrypting.
 */
public class PaddedCipher extends BufferedCipherWrapper
{
  private final StreamSink padding = new BlockPadding();

  public PaddedCipher(Transform cipher)
  {
    super(cipher);
  }

  public void initialize(boolean forEncryption, CipherParameters params)
  {
    super.initialize(forEncryption, params);
    padding.setListener(null);
  }

  public int getOutputSize(int len)
  {
    int total = len + bufOff;
    int leftOver = total % buf.length;
    if (leftOver == 0)
    {
      if (forEncryption)
      {
        return total + buf.length;
      }
      return total;
    }
    return total - leftOver + buf.length;
  }

  /**
   * Like BufferedCipherWrapper.process, but a full last block stays buffered for finish.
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
    return resultLen;
  }

  public int finish(byte[] out, int outOff) throws MessageException
  {
    int blockSize = buf.length;
    int resultLen = 0;
    if (forEncryption)
    {
      if (bufOff == blockSize)
      {
        resultLen = cipher.transform(buf, 0, out, outOff);
        bufOff = 0;
      }
      padding.readInto(buf, bufOff);
      resultLen += cipher.transform(buf, 0, out, outOff + resultLen);
      reset();
    }
    else
    {
      if (bufOff != blockSize)
      {
        reset();
        throw new SimpleException("last block incomplete in decryption");
      }
      resultLen = cipher.transform(buf, 0, buf, 0);
      bufOff = 0;
      try
      {
        resultLen -= padding.read(buf);
        System.arraycopy(buf, 0, out, outOff, resultLen);
      }
      finally
      {
        reset();
      }
    }
    return resultLen;
  }
}
