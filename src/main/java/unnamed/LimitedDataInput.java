/*
 * Bounded byte stream over a `DataInput`. It reports end of data once `position` reaches the block
 * `length` held by the superclass.
 */
package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

class LimitedDataInput extends DataBlockInputStream {
	private final DataInput input;
	private final DataReader owner;
	
	LimitedDataInput(DataReader owner, int length, int pos, DataInput stream) {
		super(length, pos);
		this.owner = owner;
		this.input = stream;
	}
	
	public int read() throws IOException {
		if (isExhausted())
			return -1;
		// Before the limit, a -1 here means the data ran short, so it becomes an `EOFException`
		// rather than a normal end.
		int i = super.read();
		if (i == -1)
			throw new EOFException();
		return i;
	}
	
	public int read(byte[] b, int off, int len) throws IOException {
		// A negative offset or length, or a range past the array end, sets the sign bit of the OR
		// and is rejected.
		if ((off | len | (off + len) | (b.length - (off + len))) < 0)
			throw new IndexOutOfBoundsException();
		if (isExhausted())
			return -1;
		int l = Math.min(length - position, len);
		// `readFully` fills all `l` bytes or throws, so `position` always advances by exactly `l`.
		input.readFully(b, off, l);
		position += l;
		return l;
	}
	
	public long skip(long n) throws IOException {
		if (isExhausted())
			return 0;
		int l = input.skipBytes(Math.min(length - position, (int) n));
		position += l;
		return l;
	}
}
