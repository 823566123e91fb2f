package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.junit.Test;

public class SecureChannelTest
{
  /**
   * Key and IV are built from the seeds, so two calls with the same seeds give matching channels.
   * For example, seed 1 gives key bytes 1, 8, 15 and so on.
   */
  private static SecureChannel channel(int keySeed, int ivSeed) throws IOException
  {
    byte[] key = new byte[16];
    byte[] iv = new byte[16];
    for (int i = 0; i < 16; i++)
    {
      key[i] = (byte)(keySeed + 7 * i);
      iv[i] = (byte)(ivSeed + 3 * i);
    }
    // Key first, then IV, each framed by DataStreams.writeByteArray as setSymKeys reads them.
    ByteArrayOutputStream keys = new ByteArrayOutputStream();
    DataStreams.writeByteArray(key, keys);
    DataStreams.writeByteArray(iv, keys);
    SecureChannel channel = new SecureChannel();
    channel.setSymKeys(keys.toByteArray());
    return channel;
  }

  /**
   * read may return fewer bytes than asked, hence the loop. A shorter result means the stream
   * ended early.
   */
  private static byte[] readAll(InputStream in, int len) throws IOException
  {
    byte[] data = new byte[len];
    int off = 0;
    while (off < len)
    {
      int n = in.read(data, off, len - off);
      if (n < 0)
      {
        return Arrays.copyOf(data, off);
      }
      off += n;
    }
    return data;
  }

  @Test
  public void bytesComeBackWithTheSameKeyOnly() throws IOException
  {
    // more than the 10240-byte buffer, and a length that is no multiple of the 16-byte block
    byte[] sent = new byte[25003];
    for (int i = 0; i < sent.length; i++)
    {
      // The values vary with position, so misplaced or repeated blocks would not compare equal.
      sent[i] = (byte)(i * 31 + (i >> 8));
    }
    ByteArrayOutputStream wire = new ByteArrayOutputStream();
    OutputStream out = new EncryptingOutputStream(channel(1, 2), wire);
    // Writing an array part, a single byte and then the rest covers both write methods and a split
    // across calls.
    out.write(sent, 0, 100);
    out.write(sent[100]);
    out.write(sent, 101, sent.length - 101);
    // flush sends the last, partial frame.
    out.flush();
    byte[] frames = wire.toByteArray();
    // After the 4 bytes ahead of the first frame's body, the wire bytes must differ from the plain
    // ones.
    assertFalse(Arrays.equals(Arrays.copyOfRange(frames, 4, 104), Arrays.copyOf(sent, 100)));

    InputStream in = new DecryptingInputStream(channel(1, 2), new ByteArrayInputStream(frames));
    assertArrayEquals(sent, readAll(in, sent.length));

    byte[] other;
    try
    {
      // Same IV with another key.
      other = readAll(new DecryptingInputStream(channel(5, 2), new ByteArrayInputStream(frames)), sent.length);
    }
    catch (RuntimeException e)
    {
      // the wrong key yields a nonsense length header
      other = null;
    }
    // Either way, nonsense bytes or null, the result must not equal what was sent.
    assertFalse(Arrays.equals(sent, other));
  }

  @Test
  public void rsaBlockDecryptsToTheInput() throws Exception
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    java.security.KeyPair pair = generator.generateKeyPair();
    RSAPublicKey pub = (RSAPublicKey)pair.getPublic();
    RSAPrivateCrtKey priv = (RSAPrivateCrtKey)pair.getPrivate();

    byte[] input = "sixteen byte key plus an iv".getBytes("UTF-8");
    CipherTransform encryptor = new Pkcs1BlockCipher(new RsaEngine());
    // The public key encrypts. The other side decrypts with the CRT private key.
    encryptor.initialize(true, new Base(false, pub.getModulus(), pub.getPublicExponent()));
    byte[] block = encryptor.process(input, 0, input.length);

    CipherTransform decryptor = new Pkcs1BlockCipher(new RsaEngine());
    decryptor.initialize(false, new RsaPrivateCrtKey(priv.getModulus(), priv.getPrivateExponent(),
        priv.getPrimeP(), priv.getPrimeQ(), priv.getPrimeExponentP(), priv.getPrimeExponentQ(), priv.getCrtCoefficient()));
    assertArrayEquals(input, decryptor.process(block, 0, block.length));

    CipherTransform plain = new Pkcs1BlockCipher(new RsaEngine());
    // The private exponent alone, without the CRT parts, must decrypt to the same input.
    plain.initialize(false, new Base(true, priv.getModulus(), priv.getPrivateExponent()));
    assertArrayEquals(input, plain.process(block, 0, block.length));
  }

  /** A packet body cut short (the connection ends before its declared length): closing it returns. */
  @Test(timeout = 5000)
  public void closingACutShortPacketReturns() throws IOException
  {
    // The packet declares 100 bytes, but only 10 ever arrive. close must not wait for the missing
    // 90, and the 5 s timeout catches a hang.
    InputStream packet = new PacketInputStream(null, 100, new ByteArrayInputStream(new byte[10]));
    assertEquals(3, packet.read(new byte[3], 0, 3));
    packet.close();
  }
}
