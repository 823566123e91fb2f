/*
 * Feeds each written byte into a Digest. The first close() reads the digest's remaining output
 * into a buffer that getBytes() returns; before close() it returns null.
 */
package unnamed;

import java.io.OutputStream;

public final class DigestOutputStream extends OutputStream {
	private final Digest digest;
	private byte[] buffer;

	public DigestOutputStream(final Digest digest) {
		this.digest = digest;
	}

	public void write(final int value) {
		digest.writeByte((byte) (value & 0xFF));
	}

	public void write(byte[] bytes, int offset, int len) {
		digest.writeBytes(bytes, offset, len);
	}

	public void write(byte[] bytes) {
		digest.writeBytes(bytes, 0, bytes.length);
	}

	public void close() {
		if (buffer == null) {
			buffer = new byte[digest.remaining()];
			digest.readBytes(buffer, 0);
		}
	}

	public byte[] getBytes() {
		return buffer;
	}
}
