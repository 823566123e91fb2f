/*
 * Callbacks for increasing or decreasing a value from a given one.
 */
package unnamed;

public interface ValueChangeListener {
	void onIncrement(int from);

	void onDecrement(int from);
}
