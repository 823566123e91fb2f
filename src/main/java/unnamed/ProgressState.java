package unnamed;

/**
 * Reactive state holder for simple progress bars.
 */
public class ProgressState extends ObservableModel
{
	/**
	 * A new instance starts at max 0 and current 0, and is not indefinite.
	 */
	private boolean indefinite;
	private int max;
	private int current;

	public ProgressState()
	{
	}

	/**
	 * Checks if the progress bar is waiting for completion.
	 */
	public boolean isIndefinite()
	{
		return indefinite;
	}

	/**
	 * Marks this progress bar as waiting for completion.
	 * User event handlers will be notified on the change.
	 * @param indefinite new indefinite state
	 */
	public void setIndefinite(boolean indefinite)
	{
		// The setters notify listeners only on an actual change, so setting the same value twice
		// produces one notification.
		if (this.indefinite != indefinite) {
			this.indefinite = indefinite;
			notifyListeners();
		}
	}

	/**
	 * Returns the maximum value of this bar.
	 * @return maximum value
	 */
	public int getMax()
	{
		return max;
	}

	/**
	 * Changes the maximum value range of this bar.
	 * User event handlers will be notified on the change.
	 * @param max maximum value for the progress bar
	 */
	public void setMax(int max)
	{
		if (this.max != max) {
			this.max = max;
			notifyListeners();
		}
	}

	/**
	 * Returns current progress value.
	 * @return current absolute value
	 */
	public int getCurrent()
	{
		return current;
	}

	/**
	 * Updates progress value.
	 * User event handlers will be notified on the change.
	 * NB: does not change status or indefinite values.
	 * @param current current absolute value
	 */
	public void setCurrent(int current)
	{
		// current is not limited to the range 0 to max.
		if (this.current != current) {
			this.current = current;
			notifyListeners();
		}
	}	

}
