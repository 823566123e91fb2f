package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Simple {@code InputStream} proxy wrapping an existing stream and
 * posting progress notifications using {@code ServerChannel}.
 */
public final class ProgressInputStream extends InputStream {

	/** Wrapped input object */
	private final InputStream wrapped;

	/** Task notified of read progress. */
	private final ServerChannel monitor;

	/**
	 * Wraps given input stream instance.
	 *
	 * @param owner task to notify of read progress
	 * @param nested wrapped input stream to use
	 */
	public ProgressInputStream(ServerChannel owner, InputStream nested) {
		monitor = owner;
		wrapped = nested;
	}

	/**
	 * {@inheritDoc}
	 */
	public int read() throws IOException {
		final int read = wrapped.read();
		// One progress tick per call, including the call that reaches end of stream.
		ServerChannel.nextCounter(monitor);
		return read;
	}

	/**
	 * {@inheritDoc}
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		// Reads in chunks of at most 4096 bytes, with one tick per chunk, until len bytes are read
		// or the stream ends. For example, len 10000 takes at least three reads.
		final int step = 0x1000;
		int total = 0;
		int actual;
		while (len > 0) {
			actual = wrapped.read(b, off, Math.min(step, len));
			ServerChannel.nextCounter(monitor);
			if (actual == -1) {
				// -1 is returned only if the stream ended before any byte was read; len 0 returns
				// 0.
				return total > 0 ? total : -1;
			} else {
				total += actual;
				off += actual;
				len -= actual;
			}
		}
		return total;
	}

	/**
	 * {@inheritDoc}
	 */
	public void close() throws IOException {
		wrapped.close();
	}

	/**
	 * {@inheritDoc}
	 */
	public int available() throws IOException {
		return wrapped.available();
	}
}
