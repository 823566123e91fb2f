package unnamed;

/** Methods to access a text database or a text series. */
public interface TextSource extends IndexedStore {
	
	/**
	 * Returns the string entry at the requested position.
	 * @param index position of the entry.
	 * @return String read at the given position.
	 */
	public String valueAt(int index);
	
}
