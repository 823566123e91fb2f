package unnamed;

import java.math.BigInteger;

public class RsaEngine implements CipherTransform {
	private Base key;
	private boolean forEncryption;
	private int padding;

	public void initialize(final boolean forEncryption, final CipherParameters param) {
		this.key = (Base) param;
		this.forEncryption = forEncryption;
		// work out where the padding starts
		final int bitSize = key.getModulus().bitLength();
		if (bitSize % 8 == 0) {
			padding = 0;
		} else {
			// Counts the unused high bits in the top byte: a 1020-bit modulus gives 8 - 1020 % 8 =
			// 4.
			padding = 8 - bitSize % 8;
		}
	}

	public int getBlockSize() {
		final int bitSize = key.getModulus().bitLength();
		// work out how many bytes we will process in a block
		if (forEncryption) {
			// Encryption input is one byte shorter than the modulus so its value stays below it: a
			// 1024-bit modulus takes 127 bytes in and gives 128 out.
			return (bitSize + 7) / 8 - 1;
		}
		return (bitSize + 7) / 8;
	}

	public int getOverhead() {
		final int bitSize = key.getModulus().bitLength();
		if (forEncryption) {
			return (bitSize + 7) / 8;
		}
		return (bitSize + 7) / 8 - 1;
	}

	public byte[] process(final byte[] in, final int inOff, final int inLen) {
		if (inLen > getBlockSize() + 1) {
			throw new SimpleException("input too large for RSA cipher.\n");
		} else if (inLen == getBlockSize() + 1 && (in[inOff] & (1 << (8 - 1) >> padding)) != 0) {
			// input has leading 1's that are not modulus.
			throw new SimpleException("input too large for RSA cipher.\n");
		} else {
			final byte[] block;
			if (inOff != 0 || inLen != in.length) {
				block = new byte[inLen];
				System.arraycopy(in, inOff, block, 0, inLen);
			} else {
				block = in;
			}
			// Sign 1 reads the block as unsigned, so a leading byte of 0x80 or more is not
			// negative.
			final BigInteger input = new BigInteger(1, block);
			final byte[] output;
			if (key instanceof RsaPrivateCrtKey) {
				final RsaPrivateCrtKey crtKey = (RsaPrivateCrtKey) key;

				final BigInteger p = crtKey.getP();
				final BigInteger q = crtKey.getQ();
				final BigInteger dP = crtKey.getDP();
				final BigInteger dQ = crtKey.getDQ();
				final BigInteger qInv = crtKey.getQInv();

				BigInteger mP, mQ, h, m;

				// mP = ((input mod p) ^ dP)) mod p
				mP = (input.remainder(p)).modPow(dP, p);

				// mQ = ((input mod q) ^ dQ)) mod q
				mQ = (input.remainder(q)).modPow(dQ, q);

				// h = qInv * (mP - mQ) mod p
				h = mP.subtract(mQ);
				h = h.multiply(qInv);
				// mod rather than remainder keeps h non-negative when mP is less than mQ.
				h = h.mod(p);

				// m = h * q + mQ
				m = h.multiply(q);
				m = m.add(mQ);

				output = m.toByteArray();
			} else {
				output = input.modPow(key.getExponent(), key.getModulus()).toByteArray();
			}

			if (forEncryption) {
				// toByteArray adds a zero sign byte when the top bit is set; it is dropped when
				// the result is longer than the fixed output length.
				if (output[0] == 0 && output.length > getOverhead()) {
					final byte[] tmp = new byte[output.length - 1];
					System.arraycopy(output, 1, tmp, 0, tmp.length);
					return tmp;
				}
				if (output.length < getOverhead()) { // pad with leading zeros
					final byte[] tmp = new byte[getOverhead()];
					System.arraycopy(output, 0, tmp, tmp.length - output.length, output.length);
					return tmp;
				}
			} else {
				if (output[0] == 0) { // have ended up with an extra zero byte, copy down.
					final byte[] tmp = new byte[output.length - 1];
					System.arraycopy(output, 1, tmp, 0, tmp.length);
					return tmp;
				}
			}
			return output;
		}
	}
}
