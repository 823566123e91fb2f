package unnamed;

/**
 * A task with a time that can be updated.
 */
public interface TimedTask {
	/**
	 * The time may change each time update is called.
	 */
	long getTime();
	void update();
}
