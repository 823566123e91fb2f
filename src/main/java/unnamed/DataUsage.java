/*
 * Stores six long counters for incoming and outgoing data (current, average and total values) and
 * notifies the ObservableModel listeners when an update changes any of them.
 */
package unnamed;

/**
 * Holds current, average and total amounts of incoming and outgoing data
 */
public class DataUsage extends ObservableModel {
	private long currentIn;
	private long currentOut;
	private long averageIn;
	private long averageOut;
	private long totalIn;
	private long totalOut;

	public long getCurrentIn() {
		return this.currentIn;
	}

	public long getCurrentOut() {
		return this.currentOut;
	}

	public long getAverageIn() {
		return this.averageIn;
	}

	public long getAverageOut() {
		return this.averageOut;
	}

	public long getTotalIn() {
		return this.totalIn;
	}

	public long getTotalOut() {
		return this.totalOut;
	}

	/**
	 * Compares each argument with its stored value and calls notifyListeners once, only if at
	 * least one field differed; an update that repeats the stored values notifies nobody.
	 */
	public void update(long currentIn, long currentOut, long averageIn, long averageOut, long totalIn, long totalOut) {
		boolean changed = false;
		if (this.currentIn != currentIn) {
			this.currentIn = currentIn;
			changed = true;
		}
		if (this.currentOut != currentOut) {
			this.currentOut = currentOut;
			changed = true;
		}
		if (this.averageIn != averageIn) {
			this.averageIn = averageIn;
			changed = true;
		}
		if (this.averageOut != averageOut) {
			this.averageOut = averageOut;
			changed = true;
		}
		if (this.totalIn != totalIn) {
			this.totalIn = totalIn;
			changed = true;
		}
		if (this.totalOut != totalOut) {
			this.totalOut = totalOut;
			changed = true;
		}
		if (changed) {
			notifyListeners();
		}
	}
}
