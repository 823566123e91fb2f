/*
 * Wraps another CipherTransform with PKCS#1 v1.5 style padding. Encryption builds a full engine
 * block of type byte, padding, a zero separator and the data, then runs the engine; decryption
 * runs the engine and strips that framing. initialize must come first, since it sets the
 * direction, the random source and whether fixed type 1 or random type 2 padding is used.
 */
package unnamed;

public class Pkcs1BlockCipher implements CipherTransform {
  
  /**
   * Bytes reserved per block: the type byte, the zero separator and at least eight padding bytes.
   */
  private static int minPadLength = 10;
  private CryptoRandom random;
  private CipherTransform engine;
  private boolean forEncryption;
  private boolean useFixedPadding;
  
  public Pkcs1BlockCipher(final CipherTransform cipher) {
    this.engine = cipher;
  }
  
  /**
   * A SettingsHolder supplies both the random source and the key parameters; anything else is
   * taken as the key parameters, with a new CryptoRandom.
   */
  public void initialize(final boolean forEncryption, final CipherParameters param) {
    FlagHolder kParam = null;
    if (param instanceof SettingsHolder) {
      final SettingsHolder rParam = (SettingsHolder)param;
      this.random = rParam.getCache();
      kParam = (FlagHolder)rParam.getParent();
    } else {
      this.random = new CryptoRandom();
      kParam = (FlagHolder)param;
    }
    this.engine.initialize(forEncryption, kParam);
    this.useFixedPadding = kParam.getFlag();
    this.forEncryption = forEncryption;
  }
  
  /**
   * While encrypting, callers may pass at most the engine block size minus 10 bytes, leaving room
   * for the framing.
   */
  public int getBlockSize() {
    final int baseBlockSize = this.engine.getBlockSize();
    if (this.forEncryption) {
      return baseBlockSize - Pkcs1BlockCipher.minPadLength;
    }
    return baseBlockSize;
  }
  
  public int getOverhead() {
    final int baseBlockSize = this.engine.getOverhead();
    if (this.forEncryption) {
      return baseBlockSize;
    }
    return baseBlockSize - Pkcs1BlockCipher.minPadLength;
  }
  
  public byte[] process(final byte[] in, final int inOff, final int inLen) throws MessageException {
    if (this.forEncryption) {
      return this.encodeBlock(in, inOff, inLen);
    }
    return this.decodeBlock(in, inOff, inLen);
  }
  
  /**
   * Data goes at the end of the block, e.g. block 64 with 20 data bytes: byte 0 is the type, bytes
   * 1 to 42 padding, byte 43 zero, bytes 44 to 63 data.
   */
  private byte[] encodeBlock(final byte[] in, final int inOff, final int inLen) throws MessageException {
    final byte[] block = new byte[this.engine.getBlockSize()];
    if (this.useFixedPadding) {
      block[0] = 1;
      for (int i = 1; i != block.length - inLen - 1; ++i) {
        block[i] = -1;
      }
    } else {
      // Random padding starts from random bytes and redraws any zero in the padding range, since
      // decodeBlock treats the first zero as the separator.
      this.random.fillBytes(block);
      block[0] = 2;
      for (int i = 1; i != block.length - inLen - 1; ++i) {
        while (block[i] == 0) {
          block[i] = (byte)this.random.nextInt();
        }
      }
    }
    block[block.length - inLen - 1] = 0;
    System.arraycopy(in, inOff, block, block.length - inLen, inLen);
    return this.engine.process(block, 0, block.length);
  }
  
  /**
   * Checks the type byte, then returns everything after the first zero; that zero must sit at
   * index 9 or later, which means at least eight padding bytes, or the block is rejected.
   */
  private byte[] decodeBlock(final byte[] in, final int inOff, final int inLen) throws MessageException {
    final byte[] block = this.engine.process(in, inOff, inLen);
    if (block.length < this.getOverhead()) {
      throw new MessageException("block truncated");
    }
    if (block[0] != 1 && block[0] != 2) {
      throw new MessageException("unknown block type");
    }
    int start;
    for (start = 1; start != block.length && block[start] != 0; ++start) {}
    ++start;
    if (start >= block.length || start < Pkcs1BlockCipher.minPadLength) {
      throw new MessageException("no data in block");
    }
    final byte[] result = new byte[block.length - start];
    System.arraycopy(block, start, result, 0, result.length);
    return result;
  }
  
}
