/*
 * Produces pseudo-random bytes by running a HashEngine over an internal state block and a 64-bit
 * counter, and serves them through the java.util.Random API. Seed material is only added through
 * update calls, so setKey and setSeed mix into earlier input rather than replace it. fillBytes is
 * the single source of output for nextBytes, nextInt and next.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Random;

public class CryptoRandom extends Random {
   private static CryptoRandom defaultInstance = new CryptoRandom();

   private long counter = 1;

   private HashEngine cipher = new HashEngine();

   private byte[] state = new byte[cipher.getHashSize()];

   public CryptoRandom() {
      // Random's seeding constructor calls the overridden setSeed before this class's field
      // initializers run, so cipher is still null then; passing 0 makes setSeed skip that call.
      super(0);

      setSeed(System.currentTimeMillis());
      setKey(new SecureRandom().generateSeed(cipher.getHashSize()));
   }

   public CryptoRandom(byte[] inSeed) {
      super(0L);

      setKey(inSeed);
   }

   public byte[] nextBytes(int numBytes)
   {
      byte[]   rv = new byte[numBytes];

      fillBytes(rv);

      return rv;
   }

   public void setKey(byte[]   inSeed)
   {
      cipher.update(inSeed, 0, inSeed.length);
   }

   public void fillBytes(byte[] bytes)
   {
      int     stateOff = 0;

      // Each refill feeds the counter, then the previous state, back in; with an N-byte state, a
      // request for 2N+1 bytes uses three finishes.
      cipher.finish(state, 0);

      for (int i = 0; i != bytes.length; i++)
      {
         if (stateOff == state.length)  //could simply be "if (i!=0 && (i%state.length)==0)
         {
            byte[] b1 = counterToBytes(counter++);

            cipher.update(b1, 0, b1.length);
            cipher.update(state, 0, state.length);
            cipher.finish(state, 0);

            stateOff = 0;
         }

         bytes[i] = state[stateOff++];
      }

      // Mixing in a fresh counter and the last state means the next call's finish does not repeat
      // this output.
      byte[] b1 = counterToBytes(counter++);
      cipher.update(b1, 0, b1.length);
      cipher.update(state, 0, state.length);
   }

   public void setSeed(long rSeed) {
      if (rSeed != 0) {
         setKey(counterToBytes(rSeed));
      }
   }

   private byte[] intBuffer = new byte[4];
   public int nextInt()
   {
      fillBytes(intBuffer);

      int result = 0;
      for (int i = 0; i < 4; i++)
      {
         result = (result << 8) + (intBuffer[i] & 0xff);
      }

      return result;
   }

   protected final int next(int numBits)
   {
      int size = (numBits+7)/8;
      byte[] bytes = new byte[size];

      fillBytes(bytes);

      int result = 0;
      for (int i = 0; i < size; i++)
      {
         result = (result << 8) + (bytes[i] & 0xff);
      }

      // a shift by 32 wraps around in Java, so the full width is returned unmasked
      return numBits >= 32 ? result : result & ((1 << numBits) - 1);
   }

   private byte[] longBuffer = new byte[8];
   /**
    * Writes val little-endian into a shared buffer, so callers must use the result before the next
    * call; 258 gives 2,1,0,0,0,0,0,0.
    */
   private byte[] counterToBytes(long val) {
      for (int i = 0; i != 8; i++) {
         longBuffer[i] = (byte)val;
         val >>>= 8;
      }
      return longBuffer;
   }
}
