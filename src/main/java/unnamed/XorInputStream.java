/*
 * Wraps a stream and XORs every byte read with a repeating key, keeping one key position shared by
 * both read methods.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class XorInputStream extends InputStream {

	private final InputStream source;
	private final byte[] key;
	
	private int keyPos;
	
	public XorInputStream(final InputStream source, final byte[] key) {
		this.source = source;
		this.key = key;
	}
	
	public int read() throws IOException {
		final int raw = this.source.read();
		if(raw == -1) return -1;
		// The & 0xFF keeps the result in 0..255, so it cannot be taken for -1.
		int rVal = (raw ^ this.key[this.keyPos++]) & 0xFF;
		this.keyPos %= this.key.length;
		return rVal;
	}
	
	public int read(final byte[] buf, final int off, final int len) throws IOException {
		final int bytesRead = this.source.read(buf, off, len);
		final int keySize = this.key.length;
		int pos = this.keyPos;
		// At end of stream bytesRead is -1, so nothing is changed and -1 is returned.
		for(int i = 0; i < bytesRead; i++) {
			buf[off + i] ^= key[pos];
			pos = (pos + 1) % keySize;
		}
		this.keyPos = pos;
		return bytesRead;
	}
	
	public void close() throws IOException {
		this.source.close();
	}
}
