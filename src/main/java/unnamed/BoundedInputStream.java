/*
 * Exposes a bounded part of a ChunkedInputReader's source stream as its own InputStream. Each read
 * or skip first lets clampToLimitOf cut the request, uses sourceOf for that many bytes, and adds
 * the count actually moved to the reader's consumed total. Closing skips limitOf minus consumedOf,
 * ignoring any IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

class BoundedInputStream extends InputStream {
	private final ChunkedInputReader buffer;

	BoundedInputStream(ChunkedInputReader b) {
		this.buffer = b;
	}

	public int read() throws IOException {
		int i = 0;
		// A clamped count of zero means nothing is left, so -1 is returned without touching the
		// source.
		if (ChunkedInputReader.clampToLimitOf(buffer, 1) != 0) {
			i = ChunkedInputReader.sourceOf(buffer).read();
			ChunkedInputReader.consumedPostIncrement(buffer);
		} else {
			i = -1;
		}
		return i;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int toread = ChunkedInputReader.clampToLimitOf(buffer, len);
		if (toread != 0) {
			int read = ChunkedInputReader.sourceOf(buffer).read(b, off, toread);
			ChunkedInputReader.advanceConsumed(buffer, read);
			return read;
		} else {
			// end of stream
			return -1;
		}
	}

	public long skip(long n) throws IOException {
		int toread = ChunkedInputReader.clampToLimitOf(buffer, (int) n);
		if (toread != 0) {
			int skipped = (int) ChunkedInputReader.sourceOf(buffer).skip(toread);
			ChunkedInputReader.advanceConsumed(buffer, skipped);
			return skipped;
		} else {
			return 0; // end of stream
		}
	}

	public void close() {
		try {
			ChunkedInputReader.skipBytesOf(buffer, (long) (ChunkedInputReader.limitOf(buffer) - ChunkedInputReader.consumedOf(buffer)));
		} catch (IOException e) {
			// ignored
		}
	}
}
