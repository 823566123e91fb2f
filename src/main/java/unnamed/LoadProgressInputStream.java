package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is just a proxy to another InputStream, used to update a
 * progress listener.
 *
 */
public class LoadProgressInputStream extends InputStream {
	private final ValueChangeListener listener;
	private final InputStream source;
	private int bytesSinceReport;
	private int totalLength;
	private int bytesRead;
	private double reportThreshold = 4096;
	
	public int read() throws IOException {
		int value = source.read();
		if ( value != -1 ) {
			reportProgress(1);
		}
		return value;
	}
	
	public int read(byte[] buffer, int off, int len) throws IOException {
		int result = source.read(buffer, off, len);
		if ( result > 0 )
			reportProgress(result);
		return result;
	}
	
	public int read(byte[] buffer) throws IOException {
		int result = source.read(buffer);
		if ( result > 0 )
			reportProgress(result);
		return result;
	}
	
	public long skip(long n) throws IOException {
		long result = source.skip(n);
		if ( result > 0 )
			reportProgress( (int) result );
		return result;
	}
	
	public void close() throws IOException {
		source.close();
	}
	
	public LoadProgressInputStream(InputStream in, ValueChangeListener listener) {
		source = in;
		this.listener = listener;
	}
	
	public final void setTotalLength(int length) {
		totalLength = length;
		this.listener.onIncrement(length);
		// Reports come about every twentieth of the total but never more often than every 4096
		// bytes. A length of 200000 gives 10000 bytes per report, and any length under 81920 keeps
		// the 4096 floor.
		reportThreshold = Math.max(4096, totalLength / 20);
	}
	
	private void reportProgress(int bytesReadThisRead) {
		bytesRead += bytesReadThisRead;
		bytesSinceReport += bytesReadThisRead;
		// The equality check sends a last report when the announced length is reached, even below
		// the threshold. Without setTotalLength, totalLength stays 0 and only the threshold
		// triggers reports.
		if ( bytesSinceReport >= reportThreshold 
				|| bytesRead == totalLength ) {
			listener.onDecrement(bytesRead);
			bytesSinceReport = 0;
		}
	}
}
