/*
 * Callback that receives one item together with its index.
 */
package unnamed;

public interface ItemCallback {
	void onItem(Object item, int index);
}
