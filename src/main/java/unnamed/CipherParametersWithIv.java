package unnamed;

/**
 * Cipher parameters together with an initialisation vector.
 */
public class CipherParametersWithIv implements CipherParameters
{
  private final byte[] iv;
  private final CipherParameters parameters;

  public CipherParametersWithIv(CipherParameters parameters, byte[] iv)
  {
    this.parameters = parameters;
    this.iv = new byte[iv.length];
    System.arraycopy(iv, 0, this.iv, 0, iv.length);
  }

  public byte[] getIv()
  {
    return iv;
  }

  public CipherParameters getParameters()
  {
    return parameters;
  }
}
