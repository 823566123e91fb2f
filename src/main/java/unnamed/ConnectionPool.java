package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Limits the number of concurrent connection attempts.
 * Notice that it's possible to cancel the connecting operation; in that case
 * null is returned. After a cancel operation has been successful, the
 * cancelled flag stored by this class is automatically reset to false.
 */
public class ConnectionPool {
	private final int maxConcurrency;
	private final Vector activeConnections;
	private final ThreadPool workers;
	private volatile boolean cancelled;

	public ConnectionPool() {
		this(3);
	}

	public ConnectionPool(int maxConcurrency) {
		if (maxConcurrency < 1) {
			throw new IllegalArgumentException();
		}
		this.maxConcurrency = maxConcurrency;
		activeConnections = new Vector(maxConcurrency);
		workers = new ThreadPool("connectors");
	}

	public ServerChannel openChannel(String url, int timeoutMs) throws IOException {
		// Zero or a negative timeout means waiting with no practical limit.
		if (timeoutMs <= 0) {
			timeoutMs = Integer.MAX_VALUE;
		}

		final ConnectionTask task;

		synchronized (activeConnections) {
			try {
				while (activeConnections.size() >= maxConcurrency) {
					if (cancelled) {
						cancelled = false;
						return null;
					}
					// A timed wait lets a cancel be noticed within about two seconds even if no
					// slot frees up.
					activeConnections.wait(2000);
				}
			} catch (InterruptedException e) {
				throw new IOException(e.getMessage());
			}

			task = new ConnectionTask(this, url);
			// Added under the same lock as the size check, so two callers can't both take the last
			// slot.
			activeConnections.addElement(task);
			task.start();
		}

		final long deadline = System.currentTimeMillis() + timeoutMs;

		try {
			do {
				// Cancel is polled every 500 ms, and the flag is cleared so the next call starts
				// fresh.
				if (cancelled) {
					task.cancel();
					cancelled = false;
					return null;
				}
				Thread.sleep(500);
				if (!task.isAlive()) {
					final ServerChannel channel = task.getWrapper();
					if (channel == null) {
						// A finished task with no channel reports its failure here; if nothing is
						// thrown, null is returned.
						task.throwIfFailed();
					}
					return channel;
				}
			} while (System.currentTimeMillis() <= deadline);
		} catch (InterruptedException e) {
			throw new IOException(e.getMessage());
		}

		// The deadline passed with the task still running.
		task.cancel();
		throw new IOException("Timeout");
	}

	public void cancel() {
		cancelled = true;
	}

	public void clearCancel() {
		cancelled = false;
	}

	static ThreadPool getWorkers(ConnectionPool pool) {
		return pool.workers;
	}

	static Vector getActiveConnections(ConnectionPool pool) {
		return pool.activeConnections;
	}
}
