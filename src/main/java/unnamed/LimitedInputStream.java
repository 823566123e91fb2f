/*
 * Bounded byte stream over an `InputStream`. It returns end of data at the block limit and treats
 * an early end of the underlying stream as an error.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class LimitedInputStream extends DataBlockInputStream {
	private final InputStream input;
	private final DataReader owner;

	LimitedInputStream(DataReader owner, int length, int pos, InputStream stream) {
		super(length, pos);
		this.owner = owner;
		this.input = stream;
	}
	
	public int read() throws IOException {
		if (isExhausted())
			return -1;
		int i = super.read();
		if (i == -1)
			throw new EOFException();
		return i;
	}
	
	public int read(byte[] b, int off, int len) throws IOException {
		if ((off | len | (off + len) | (b.length - (off + len))) < 0)
			throw new IndexOutOfBoundsException();
		if (isExhausted())
			return -1;
		// The request is capped at the bytes left in the block. For example, `length` 10,
		// `position` 8 and `len` 5 asks for 2.
		int i = input.read(b, off, Math.min(length - position, len));
		if (i == -1)
			throw new EOFException();
		// `position` grows by the count actually read, which may be less than requested.
		position += i;
		return i;
	}
	
	public long skip(long n) throws IOException {
		if (isExhausted())
			return 0;
		// The skip is capped at the remaining block bytes, and `position` follows what the
		// underlying stream actually skipped.
		long l = input.skip(Math.min(length - position, n));
		position += l;
		return l;
	}
}
