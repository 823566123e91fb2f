package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * The AES block cipher (16-byte blocks, key from a KeyHolder) as a Transform;
 * the work is handed on to the JDK's javax.crypto.
 */
public class BlockEngine implements Transform
{
  private static final int BLOCK_SIZE = 16;

  private javax.crypto.Cipher cipher;

  public int getStatus()
  {
    return BLOCK_SIZE;
  }

  public void process(boolean forEncryption, CipherParameters params)
  {
    try
    {
      cipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
      cipher.init(forEncryption ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
          new SecretKeySpec(((KeyHolder) params).getKey(), "AES"));
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public int transform(byte[] in, int inOff, byte[] out, int outOff)
  {
    try
    {
      return cipher.update(in, inOff, BLOCK_SIZE, out, outOff);
    }
    catch (GeneralSecurityException e)
    {
      throw new SimpleException(e.getMessage());
    }
  }

  public void reset()
  {
  }
}
