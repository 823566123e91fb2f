package unnamed;

/**
 * A padding scheme which fills the rest of the block with bytes holding the
 * number of padding bytes.
 *
 */
public class BlockPadding implements StreamSink {

	public void setListener(CryptoRandom random) {

	}

	/**
	 * @return the number of padding bytes added.
	 */
	public int readInto(byte[] in, int inOff) {
		// Pads from inOff to the end with the pad count: 16-byte block, inOff 13 gives three bytes
		// of 3, returns 3.
		byte code = (byte) (in.length - inOff);

		for (; inOff < in.length; ++inOff) {
			in[inOff] = code;
		}

		return code;
	}

	public int read(byte[] in) throws MessageException {
		// The last byte gives the count; zero, more than the block, or any mismatching trailing
		// byte is rejected.
		int count = in[in.length - 1] & 0xff;
		if (count > in.length || count == 0) {
			throw new MessageException("pad block corrupted");
		}
		for (int i = 1; i <= count; i++) {
			if (in[in.length - i] != count) {
				throw new MessageException("pad block corrupted");
			}
		}
		return count;
	}
}
