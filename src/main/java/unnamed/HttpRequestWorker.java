package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Sends HTTP request data on a worker thread.
 */
public class HttpRequestWorker implements Task
{
	private static final ThreadPool threadGroup = new ThreadPool("HTTP helpers");
	private final SessionConnection connector;
	private Worker worker;
	private HttpConnection connection;
	private byte [] payload;
	private IOException lastError;
	private boolean done;

	/**
	 * Creates a new asynchronous HTTP connector.
	 * @param connector connection factory
	 */
	public HttpRequestWorker(SessionConnection connector)
	{
		this.connector = connector;
		// The worker starts paused; each send wakes it with runOnce to run performTask.
		this.worker = new Worker(this, "HTTP worker", threadGroup);
		worker.pauseWorker();
		worker.start();
	}

	public boolean performTask()
	{
		boolean result = true;
		HttpConnection conn;
		byte [] data;

		IOException ioe = null;

		// Connection and payload are taken and cleared under the lock, so each request is written
		// at most once.
		synchronized (this) {
			conn = connection;
			connection = null;
			data = this.payload;
			payload = null;

			// Without a worker or a connection there is nothing to send, and this method now owns
			// the connection it took.
			if (worker == null || conn == null) {
				closeQuietly(conn);
				return false;
			}
		}
		
		try {
			try {
				OutputStream out = connector.wrapOutput(conn.openOutputStream());
				out.write(data);
				data = null;
				out.close();

				SessionConnection.checkResponse(conn);
			} catch (IOException e) {
				ioe = e;
				closeQuietly(conn);
			}
		} finally {
			data = null;			
			synchronized (this) {
				// If cancelled during the write, the result is dropped and the connection closed;
				// otherwise the error and completion are handed to send together.
				if (worker == null) {
					result = false;
					closeQuietly(conn);
				} else {
					lastError = ioe;
					done = true;
				}
				// Wakes send, which waits on this object.
				notifyAll();
			}
		}
		return result;
	}	

	private void closeQuietly(HttpConnection connection)
	{
		try {
			if (connection != null)
				connection.close();
		} catch (IOException e) {
			// NB: ignored; socket maybe closed already
		}		
	}

	/**
	 * Sends the request data over the given connection.
	 * @param connection connection to write
	 * @param payload request data to send
	 * @param timeout maximum waiting time in milliseconds
	 * @throws IOException if I/O error happens
	 */
	public synchronized void send(HttpConnection connection, byte [] payload, long timeout)
			throws IOException
	{
		checkActive();
		this.connection = connection;
		this.payload = payload;
		done = false;
		worker.runOnce();

		long deadline = System.currentTimeMillis() + timeout;

		while (!done) {
			if (lastError != null) {
				cancel();
				throw lastError;
			}
			// Past the deadline the worker is cancelled, so the next checkActive throws.
			if (System.currentTimeMillis() > deadline) {
				cancel();
			}
			checkActive();
			try {
				// The wait is capped at 5 s, so the deadline is rechecked even without a notify.
				wait(5000);
			} catch (InterruptedException e) {
				throw new java.io.IOException(e.toString());
			}
		}

		// The worker reports its error together with completion.
		if (lastError != null) {
			cancel();
			throw lastError;
		}
	}

	private synchronized void checkActive()
		throws IOException
	{
		if (worker == null)
			throw new IOException("C"); // Cancelled
	}

	/**
	 * Forces this worker thread to stop as soon as possible.
	 */
	public synchronized void cancel()
	{
		if (worker != null)
			worker.runOnce();
		// With worker null, performTask returns false and send's checkActive throws.
		worker = null;
		notifyAll();
	}
}
