/*
 * Callback for a selection over an `EntryBatch`, either as a whole or at one index.
 */
package unnamed;

public abstract interface SelectionListener {
	public void onSelected(EntryBatch activeEntries);

	public void onSelectedAt(EntryBatch activeEntries,
			int index);
}
