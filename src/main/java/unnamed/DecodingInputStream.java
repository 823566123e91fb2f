/*
 * Reads a stream of length-prefixed blocks and decodes them through a BufferedCipherWrapper.
 * fillBuffer reads the block length, feeds up to 64 bytes at a time through decoder.process into
 * outBuffer, and calls finish at the end of each block. The read methods serve bytes from
 * outBuffer between position and length. remaining counts the undecoded input bytes left in the
 * current block, and pending marks that finish is still owed once the current output is drained.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class DecodingInputStream extends InputStream {
	
	private final InputStream source;
	private final byte[] inBuffer;
	private final byte[] outBuffer;
	private final BufferedCipherWrapper decoder;
	
	private int remaining, position, length;
	private boolean pending;
	
	public DecodingInputStream(InputStream in, BufferedCipherWrapper decoder) {
		this.source = in;
		this.decoder = decoder;
		this.inBuffer = new byte[64];
		this.outBuffer = new byte[decoder.getOutputSize(inBuffer.length)];
	}

	public void close() throws IOException {
		// Draining first runs every remaining block through the decoder, finish included, before
		// the source is closed.
		while (read() != -1) {}
		remaining = position = length = 0;
		source.close();
	}

	public int read() throws IOException {
		return fillBuffer() ? outBuffer[position++] & 0xff : -1;
	}

	public int read(byte[] buffer, int off, int len) throws IOException {
		if (!fillBuffer()) {
			return -1;
		}
		// Returns at most what is buffered now, so a call can return fewer bytes than requested
		// before the end of the stream.
		int bytesCopied = Math.min(len, length - position);
		System.arraycopy(outBuffer, position, buffer, off, bytesCopied);
		position += bytesCopied;
		return bytesCopied;
	}

	private boolean fillBuffer() throws IOException {
		if (position < length) {
			return true;
		}
		position = length = 0;
		if (pending) {
			flushDecoder();
			pending = false;
			if (length > 0) {
				return true;
			}
		}
		// Read the next block length, encoded in 7-bit groups with a continuation bit
		while (remaining == 0) {
			int value = source.read();
			if (value == -1) {
				return false;
			}
			int result = value & 0x7f;
			// Example: the bytes 0x81 0x00 give (1<<7)|0 = 128. A length of zero makes the loop
			// read another prefix.
			while ((value & 0x80) != 0) {
				value = source.read();
				if (value == -1) {
					throw new EOFException();
				}
				result <<= 7;
				result |= value & 0x7f;
			}
			remaining = result;
		}
		while (length == 0) {
			int bytesRead = source.read(inBuffer, 0, Math.min(inBuffer.length, remaining));
			if (bytesRead == -1) {
				throw new EOFException();
			}
			remaining -= bytesRead;
			length = decoder.process(inBuffer, 0, bytesRead, outBuffer, 0);
			if (remaining == 0) {
				// When the block's last chunk produced output, finish is deferred until that
				// output has been read. Otherwise finish runs now, and any output it gives ends
				// the loop.
				if (length > 0) {
					pending = true;
					continue;
				}
				flushDecoder();
			}
		}
		return true;
	}

	private void flushDecoder() throws IOException {
		try {
			length += decoder.finish(outBuffer, length);
		} catch (CryptoException e) {
			// A decoder failure clears pending and closes the stream, then surfaces as an
			// IOException carrying the decoder's message.
			pending = false;
			close();
			throw new IOException(e.getMessage());
		}
	}
}
