/*
 * Runs a named HTTP request through an HttpCookieFetchTask, either started on its own worker
 * (startAsync) or run on the calling thread (runSync), and in both cases registers itself with the
 * application timer queue so that update() is polled every 5000 ms. The volatile fields, set
 * through the public setters, carry the outcome between the fetch and the timer poll. The poll
 * deregisters once the task is completed, has an error or has passed its deadline. Subclasses
 * supply only the task name.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Abstract class that implements HTTP connection methods.
 *
 */
public abstract class HttpTask implements TimedTask {
	protected ErrorAlertWorker task;
	protected ListenerTimer scheduler;
	protected long deadline;

	// Background thread properties
	protected volatile String url;
	protected volatile boolean completed;
	protected volatile Exception error;
	protected volatile int statusCode;
	protected volatile String responseMessage;

	public void setError(Exception error) {
		this.error = error;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCompleted(boolean invokeCompleted) {
		this.completed = invokeCompleted;
	}

	public void setStatusCode(int responseStatus) {
		this.statusCode = responseStatus;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * A null argument leaves the previous message untouched; any decoding or charset failure
	 * clears it to null.
	 */
	public void setResponseMessage(String responseMessage) {
		// Decode the Base64 string
		try {
			if (responseMessage != null) {
				this.responseMessage = new String(TextCodec.decode(responseMessage), "UTF-8");
			}
		} catch (Exception e) {
			this.responseMessage = null;
		}
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public abstract String getTaskName();

	public void startAsync(String url, int timeoutMs) {
		startAsyncWithHeaders(url, new Hashtable(), timeoutMs);
	}

	public void startAsyncWithHeaders(String url, Hashtable properties, int timeoutMs) {
		scheduler = AppController.getInstance().getTimerQueue();
		scheduler.addListener(this);
		// With timeoutMs 3000 the deadline is three seconds from now, but it is only checked on
		// each five-second poll.
		deadline = System.currentTimeMillis() + timeoutMs;
		task = new HttpCookieFetchTask(getTaskName() + " invoker", url, properties, this);
		task.start();
	}

	public void runSync(String url, int timeoutMs) {
		runSyncWithHeaders(url, new Hashtable(), timeoutMs);
	}

	public void runSyncWithHeaders(String url, Hashtable properties, int timeoutMs) {
		try {
			scheduler = AppController.getInstance().getTimerQueue();
			scheduler.addListener(this);
			deadline = System.currentTimeMillis() + timeoutMs;
			task = new HttpCookieFetchTask(getTaskName() + " invoker", url, properties, this);
			// performTask runs the fetch here, so any error it records is already set when the
			// next line checks it.
			task.performTask();
			if (error != null)
				throw error;
		} catch (Throwable t) {
			// Checked and unchecked throwables both leave unchanged; the RuntimeException return
			// type only lets this line be written as a throw.
			throw sneakyThrow(t);
		}
	}

	public long getTime() {
		return 5000;
	}

	/**
	 * Timing out only stops the polling; no error or completion flag is set here.
	 */
	public void update() {
		if (completed) {
			scheduler.removeListener(this);
		} else if (error != null) {
			scheduler.removeListener(this);
		} else {
			// Check if overdue
			if (System.currentTimeMillis() > this.deadline) {
				scheduler.removeListener(this);
			}
		}
	}

	// Rethrows the throwable unchanged, even if it is a checked exception
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T lets a checked exception escape without a throws clause.
		throw (T) thrown;
	}
}
