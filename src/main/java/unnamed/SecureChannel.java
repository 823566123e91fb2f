/*
 * Sets up a shared symmetric key over a stream pair and then encrypts or decrypts whole messages
 * with it. transcode runs the handshake: it reads an RSA public key, sends a fresh 16-byte key and
 * IV encrypted under it, then decrypts the peer's reply with the new key and XORs the result into
 * the stored key and IV. encrypt and decrypt frame each payload with a four-byte big-endian length
 * around CFB encryption, and the stream wrappers hand this instance to encrypting and decrypting
 * streams. The handshake must finish first, because the key and IV start as null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SecureChannel implements Codec
{
    /**
     * Shared seed source; access goes through newRandom, which locks it.
     */
    private static final CryptoRandom randomSource = new CryptoRandom();

    protected static final CryptoRandom newRandom()
    {
        synchronized (randomSource)
        {
            // Each caller gets its own generator seeded with 16 bytes from the shared one, so the
            // shared instance is held only while drawing the seed.
            byte[] seed = randomSource.nextBytes(16);
            return new CryptoRandom(seed);
        }
    }

    private byte[] symKey;
    private byte[] symIv;

    protected Base rsaEngine;

    private BufferedCipherWrapper createSymCipher(boolean forEncryption)
    {
        // A new CFB cipher with 128-bit feedback is built per call from the current key and IV, so
        // encrypt and decrypt never share cipher state.
        BufferedCipherWrapper cipher = new BufferedCipherWrapper(
            new CfbBlockCipher(new BlockEngine(), 128));
        cipher.initialize(forEncryption, new CipherParametersWithIv(
            new KeyHolder(this.symKey), this.symIv));
        return cipher;
    }

    public final byte[] rsaEncrypt(byte[] toEncrypt)
            throws IOException
    {
        try
        {
            CipherTransform cipher = new Pkcs1BlockCipher(new RsaEngine());
            // Uses the public key set by transcode, so rsaEncrypt only works after the server's
            // key has been read.
            cipher.initialize(true, this.rsaEngine);
            return cipher.process(toEncrypt, 0, toEncrypt.length);
        }
        catch (MessageException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    public final byte[] generateSymKeys()
    {
        CryptoRandom random = newRandom();
        byte[] symKey = new byte[16];
        byte[] symInitVector = new byte[16];
        random.fillBytes(symKey);
        random.fillBytes(symInitVector);
        ByteArrayOutputStream dos = new ByteArrayOutputStream();
        try
        {
            // Key and IV are written one after the other with writeByteArray, the layout
            // setSymKeys and mixSymKeys read back; null is returned if writing fails.
            DataStreams.writeByteArray(symKey, dos);
            DataStreams.writeByteArray(symInitVector, dos);
            return dos.toByteArray();
        }
        catch (Exception e) { }
        return null;
    }

    public final void setSymKeys(byte[] symKeyAndIV)
    {
        ByteArrayInputStream symKeyBais = new ByteArrayInputStream(symKeyAndIV);
        try
        {
            this.symKey = DataStreams.readByteArray(symKeyBais);
            this.symIv = DataStreams.readByteArray(symKeyBais);
        }
        catch (IOException ioe)
        {
            // Unreadable input leaves both key and IV null rather than half set.
            this.symKey = null;
            this.symIv = null;
        }
    }

    public final void mixSymKeys(byte[] symKeyAndIV)
    {
        ByteArrayInputStream symKeyBais = new ByteArrayInputStream(symKeyAndIV);
        try
        {
            byte[] key = DataStreams.readByteArray(symKeyBais);
            byte[] initVector = DataStreams.readByteArray(symKeyBais);
            // Each received byte is XORed into the current one at the same index, so the received
            // key and IV must not be longer than the stored ones; shorter ones leave the remaining
            // bytes unchanged.
            for (int i = 0; i < key.length; ++i)
                this.symKey[i] ^= key[i];
            for (int i = 0; i < initVector.length; ++i)
                this.symIv[i] ^= initVector[i];
        }
        catch (IOException ioe)
        {
            this.symKey = null;
            this.symIv = null;
        }
    }

    public final byte[] encrypt(byte[] data, int off, int len)
            throws IOException
    {
        BufferedCipherWrapper cipher = this.createSymCipher(true);

        // Output is sized for the 4-byte length header plus the payload; for len 300 the header
        // bytes are 0, 0, 1, 44.
        byte[] result = new byte[cipher.getOutputSize(4 + len)];
        int outOffset = 0;
        byte[] header =
        {
            (byte)((len >> 24) & 0xff),
            (byte)((len >> 16) & 0xff),
            (byte)((len >>  8) & 0xff),
            (byte)((len >>  0) & 0xff)
        };
        outOffset += cipher.process(header, 0, header.length, result, outOffset);
        outOffset += cipher.process(data, off, len, result, outOffset);
        try
        {
            cipher.finish(result, outOffset);
            return result;
        }
        catch (CryptoException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    public final byte[] decrypt(byte[] toDecrypt)
            throws IOException
    {
        BufferedCipherWrapper cipher = this.createSymCipher(false);

        byte[] result = new byte[cipher.getOutputSize(toDecrypt.length)];
        int len = cipher.process(toDecrypt, 0, toDecrypt.length, result, 0);
        try
        {
            cipher.finish(result, len);
        }
        catch (CryptoException e)
        {
            throw new IOException(e.getMessage());
        }
        // read length of the payload
        len = result[0] & 0xff;
        len <<= 8; len |= result[1] & 0xff;
        len <<= 8; len |= result[2] & 0xff;
        len <<= 8; len |= result[3] & 0xff;
        byte[] data = new byte[len];
        System.arraycopy(result, 4, data, 0, len);
        return data;
    }

    public final void transcode(InputStream dis, OutputStream dos)
    {
        try
        {
            // Opens with byte 1 and int 1; the peer must answer with 0x02 followed by the modulus
            // and public exponent as byte arrays.
            dos.write(1);
            DataStreams.writeInt(dos, 1);
            dos.flush();

            if (DataStreams.readByte(dis) != (byte)0x02)
            {
                String msg = "Incorrect server response (expected pub key).";
                throw new IOException("Incorrect server response (expected pub key).");
            }
            BigInteger mod = new BigInteger(DataStreams.readByteArray(dis));
            BigInteger pubExp = new BigInteger(DataStreams.readByteArray(dis));
            this.rsaEngine = new Base(false, mod, pubExp);

            // exchange symmetric cipher keys
            byte[] symKeyAndIV = this.generateSymKeys();
            // Own key and IV are stored before being sent, since the peer's 0x04 reply is
            // decrypted with them and then mixed in.
            this.setSymKeys(symKeyAndIV);
            byte[] encyptedSymKeyAndIV = this.rsaEncrypt(symKeyAndIV);

            dos.write(3);
            DataStreams.writeByteArray(encyptedSymKeyAndIV, dos);
            dos.flush();

            if (DataStreams.readByte(dis) != (byte)0x04)
            {
                String msg = "Incorrect server response (expected sym key)";
                throw new IOException("Incorrect server response (expected sym key)");
            }
            this.mixSymKeys(this.decrypt(DataStreams.readByteArray(dis)));
        }
        catch (Throwable e)
        {
            // Any failure, checked or not, is rethrown unchanged instead of being wrapped.
            throw rethrow(e);
        }
    }

    public final OutputStream wrapOutput(OutputStream out)
    {
        return new EncryptingOutputStream(this, out);
    }

    public final InputStream wrapInput(InputStream in)
    {
        return new DecryptingInputStream(this, in);
    }

    /**
     * The generic type lets a checked Throwable be thrown without declaring it; the
     * RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
