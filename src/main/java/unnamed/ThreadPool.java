/*
 * Tracks worker threads so they can all be stopped together. Workers register through addThread
 * and unregister through removeThread, and shutdown kills each live one.
 */
package unnamed;

import java.util.Vector;

/**
 * Thread pool allowing for mass destruction of worker threads defined in that
 * pool.
 */
public final class ThreadPool {
	private final Vector threads = new Vector();

	final String description;

	/**
	 * Creates the pool.
	 * @param name the pool's name.
	 */
	public ThreadPool(final String name) {
		// Includes Object.toString, so two pools with the same name still have distinct
		// descriptions.
		this.description = new StringBuffer()
				.append("[tpool: ")
				.append(name)
				.append(", ")
				.append(super.toString())
				.append("]").toString();
	}

	void addThread(final Worker worker) {
		threads.addElement(worker);
	}

	void removeThread(final Worker thread) {
		threads.removeElement(thread);
	}

	/**
	 * @see Worker#killWorker()
	 */
	public void shutdown() {
		final Vector threadsCopy;
		// Iterates a copy so that workers removing themselves while being killed cannot disturb
		// the loop; an exception from one worker is ignored so that the rest are still killed.
		threadsCopy = snapshotThreads();
		for (int c = threadsCopy.size() - 1; c >= 0; --c) {
			try {
				final Worker w = (Worker) threadsCopy.elementAt(c);
				if (w.isAlive()) {
					w.killWorker();
				}
			} catch (final Exception ignored) {}
		}
	}

	public String toString() {
		return description;
	}

	private Vector snapshotThreads() {
		final Vector threadsCopy;
		// Locks the Vector while copying so that concurrent add or remove calls cannot interleave
		// with the copy.
		synchronized (threads) {
			threadsCopy = new Vector(threads.size());
			Utils
					.addAll(threadsCopy, threads
							.elements());
		}
		return threadsCopy;
	}
}
