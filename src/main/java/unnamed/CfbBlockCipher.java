package unnamed;

/**
* implements Cipher-FeedBack (CFB) mode on top of a simple cipher.
*/
public class CfbBlockCipher implements Transform
{
    private byte[] iv;
    private byte[] shiftRegister;
    private byte[] keystream;

    private int blockSize;
    private Transform cipher = null;
    private boolean encrypting; // defaults to decrypting

    /**
    * Basic constructor.
    *
    * @param cipher the block cipher to be used as the basis of the
    * Cipher-feedback mode.
    * @param bitBlockSize the block size in bits (note: a multiple of 8)
    */
    public CfbBlockCipher(
            Transform  cipher,
            int      bitBlockSize)
    {
        this.cipher = cipher;
        // A 64-bit size gives 8 bytes per call. Sizes not divisible by 8 are truncated, so 12
        // gives 1.
        blockSize = bitBlockSize / 8;
        // The registers are sized by the underlying cipher, not by blockSize. blockSize must not
        // exceed that size, or the shifting arraycopy gets a negative length.
        iv = new byte[cipher.getStatus()];
        shiftRegister = new byte[cipher.getStatus()];
        keystream = new byte[cipher.getStatus()];
    }

    /**
    * Initialise the cipher and, possibly, the initialisation vector (IV).
    * An IV which is too short is padded with leading zeros.
    *
    * @param encrypting if true the cipher is initialised for
    *  encryption, if false for decryption.
    * @param params the key and other data required by the cipher.
    */
    public void process(
            boolean           encrypting,
            CipherParameters  params)
    {
        this.encrypting = encrypting;

        if (params instanceof CipherParametersWithIv)
        {
            CipherParametersWithIv ivParam = (CipherParametersWithIv)params;
            byte[]      iv = ivParam.getIv();

            // A short IV is right-aligned. With an 8-byte register and a 5-byte IV, bytes 3..7
            // take the IV and bytes 0..2 are zeroed.
            if (iv.length < this.iv.length)
            {
                // prepend the supplied IV with zeros
                System.arraycopy(iv, 0, this.iv, this.iv.length - iv.length, iv.length);
                // this.iv is reused across process calls, so the leading bytes must be cleared or
                // an earlier IV would leak in.
                for (int i = 0; i < this.iv.length - iv.length; i++)
                {
                    this.iv[i] = 0;
                }
            }
            else
            {
                // A longer IV contributes only its first this.iv.length bytes.
                System.arraycopy(iv, 0, this.iv, 0, this.iv.length);
            }

            // The shift register is loaded from the IV before the underlying cipher is
            // initialised.
            reset();

            // The underlying cipher always runs forward, even for decryption, because it only
            // produces the keystream.
            cipher.process(true, ivParam.getParameters());
        }
        else
        {
            reset();

            cipher.process(true, params);
        }
    }

    /**
    * return the block size.
    *
    * @return the block size in bytes.
    */
    public int getStatus()
    {
        return blockSize;
    }

    /**
    * Process one block of input from the array in and write it to
    * the out array.
    *
    * @param in the array containing the input data.
    * @param inOff offset into the in array the data starts at.
    * @param out the array the output data will be copied into.
    * @param outOff the offset from which the output data will be copied.
    * @return the number of bytes processed and produced.
    * @exception SimpleException if there isn't enough data in in, or
    * space in out.
    */
    public int transform(
            byte[]  in,
            int     inOff,
            byte[]  out,
            int     outOff)
    {
        // process must run first. Until then encrypting is false and the mode decrypts.
        return (encrypting)
                ? encryptBlock(in, inOff, out, outOff)
                : decryptBlock(in, inOff, out, outOff);
    }

    /**
    * encrypt one block and feed the ciphertext back into the shift register.
    */
    public int encryptBlock(
            byte[]  in,
            int     inOff,
            byte[]  out,
            int     outOff)
    {

        if (inOff + blockSize > in.length)
        {
            throw new SimpleException("input buffer too short");
        }

        if (outOff + blockSize > out.length)
        {
            throw new SimpleException("output buffer too short");
        }

        // encrypt the shift register contents
        cipher.transform(shiftRegister, 0, keystream, 0);

        /**
        * XOR each byte of the input buffer with the encrypted version of 
        * the shift register contents.
        */
        for (int i = 0; i < blockSize; i++)
        {
            // The keystream was taken from the register before the shift below, so the order of
            // these steps matters.
            out[outOff + i] = (byte)(keystream[i] ^ in[inOff + i]);
        }

        // shift the register
        System.arraycopy(shiftRegister, blockSize, shiftRegister, 0, shiftRegister.length - blockSize);
        // The ciphertext fed back is the output just written. With a 16-byte register and
        // blockSize 8, the first 8 bytes drop out and the 8 new bytes fill the end.
        System.arraycopy(out, outOff, shiftRegister, shiftRegister.length - blockSize, blockSize);

        return blockSize;
    }

    /**
    * decrypt one block and feed the ciphertext back into the shift register.
    */
    public int decryptBlock(
            byte[]  in,
            int     inOff,
            byte[]  out,
            int     outOff)
    {
        if (inOff + blockSize > in.length)
        {
            throw new SimpleException("input buffer too short");
        }

        if (outOff + blockSize > out.length)
        {
            throw new SimpleException("output buffer too short");
        }

        // encrypt the shift register contents
        cipher.transform(shiftRegister, 0, keystream, 0);

        // shift the register
        System.arraycopy(shiftRegister, blockSize, shiftRegister, 0, shiftRegister.length - blockSize);
        // When decrypting, the ciphertext is the input, so it enters the register before the XOR.
        // This lets in and out be the same region.
        System.arraycopy(in, inOff, shiftRegister, shiftRegister.length - blockSize, blockSize);

        /**
        * XOR each byte of the input buffer with the encrypted version of
        * the shift register contents.
        */
        for (int i = 0; i < blockSize; i++)
        {
            out[outOff + i] = (byte)(keystream[i] ^ in[inOff + i]);
        }

        return blockSize;
    }

    /**
    * reset the chaining vector back to the IV and reset the underlying
    * cipher.
    */
    public void reset()
    {
        // Only the first iv.length bytes are restored, and that is the whole register, since both
        // arrays share one length.
        System.arraycopy(iv, 0, shiftRegister, 0, iv.length); // reset shift register
        cipher.reset();
    }
}
