package unnamed;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * The SHA-1 digest behind CryptoRandom; the work is handed on to the JDK's java.security.MessageDigest.
 */
public class HashEngine
{
  private final MessageDigest digest;

  public HashEngine()
  {
    try
    {
      digest = MessageDigest.getInstance("SHA-1");
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e.getMessage());
    }
  }

  public int getHashSize()
  {
    return digest.getDigestLength();
  }

  public void update(byte[] in, int inOff, int len)
  {
    digest.update(in, inOff, len);
  }

  /**
   * Writes the hash to out at outOff and resets the digest.
   */
  public int finish(byte[] out, int outOff)
  {
    try
    {
      return digest.digest(out, outOff, getHashSize());
    }
    catch (GeneralSecurityException e)
    {
      throw new SimpleException(e.getMessage());
    }
  }
}
