package unnamed;

/**
 * Interface for abstract indexable storage.
 */
public interface IndexedStore
{
	/**
	 * Get number of elements in storage.
	 * 
	 * @return storage size
	 */
	public int size();
	
	/**
	 * Put a new value at index.
	 * 
	 * @param index
	 * @param value
	 */
	public void put( int index, Object value );
}
