/*
 * Opens a connection to one URL on a worker, wraps it by connection type, and keeps any failure
 * for throwIfFailed. The cancelled and finished flags are guarded by this object's monitor, so
 * whichever of cancel and the closing block runs second closes the connection. On exit the task
 * removes itself from the owner's active-connections list and wakes threads waiting on that list.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

class ConnectionTask extends ErrorAlertWorker
{
	/** Server address */
	private final String url;

	/** Occurred error */
	private Throwable error;

	/** connection being intialized during execution */
	private Connection connection;

	/** wrapper around the opened connection */
	private ServerChannel wrapper;

	/** flag informing to close the connection */
	private boolean cancelled;

	/** flag indicating that {@link #performTask()} has finished executing */
	private boolean finished;

	private final ConnectionPool owner;

	public ConnectionTask(ConnectionPool owner, String url)
	{
		// The worker name embeds the URL, and the worker set comes from the owning pool.
		super("Connector: "+url, ConnectionPool.getWorkers(owner));
		this.owner = owner;
		this.url = url;
	}

	public boolean performTask()
	{
		try
		{
			final Connection connection;

			try
			{
				connection = Connector.open(this.url);

				// Checked after the blocking open: if cancel came in meanwhile, the new connection
				// is closed and never stored.
				synchronized (this)
				{
					if (this.cancelled)
					{
						connection.close();
						return false;
					}
				}

				// Stored before wrapping, so a later cancel can still close it through
				// closeConnection.
				this.connection = connection;

				if (connection instanceof HttpConnection)
				{
					final HttpConnection httpc = (HttpConnection) connection;
					this.wrapper = new SessionConnection(httpc);
				}
				else if (connection instanceof SocketConnection)
				{
					final SocketConnection sc = (SocketConnection) connection;
					this.wrapper = new PacketSocket(sc);
				}
				else
				{
					// Any other connection type is closed and raised as a RuntimeException, which
					// the catch below records as the error.
					if (connection != null)
					{
						connection.close();
					}
					throw new RuntimeException("Scheme");
				}
			}
			catch (Throwable thr)
			{
				this.error = thr;
				thr.printStackTrace();
				return false;
			}

			return false;
		}
		finally
		{
			synchronized (this)
			{
				// Setting finished under the same lock as cancel decides who closes: a cancel
				// before this point leaves the flag for this block, and a cancel after it closes
				// directly.
				if (this.cancelled)
					this.closeConnection();
				this.finished = true;
			}

			synchronized (ConnectionPool.getActiveConnections(this.owner))
			{
				ConnectionPool.getActiveConnections(this.owner).removeElement(this);
				ConnectionPool.getActiveConnections(this.owner).notifyAll();
			}
		}
	}

	/**
	 * Both callers hold the monitor. Because the fields are nulled in finally, a second call does
	 * nothing, and an IOException is dropped.
	 */
	private void closeConnection()
	{
		if (this.connection != null)
		{
			try
			{
				if (this.wrapper != null)
					this.wrapper.start();
				else
					this.connection.close();
			}
			catch (IOException ioex)
			{
				;
			}
			finally
			{
				this.wrapper = null;
				this.connection = null;
			}
		}
	}

	/**
	 * Returns normally when there is no error, or when the error is a checked exception other than
	 * IOException.
	 */
	public void throwIfFailed() throws IOException
	{
		if (this.error instanceof IOException)
			throw (IOException) this.error;
		if (this.error instanceof RuntimeException)
			throw (RuntimeException) this.error;
		if (this.error instanceof Error)
			throw (Error) this.error;
	}

	public ServerChannel getWrapper()
	{
		return this.wrapper;
	}

	public synchronized void cancel()
	{
		if (this.finished)
			this.closeConnection();
		this.cancelled = true;
	}
}
