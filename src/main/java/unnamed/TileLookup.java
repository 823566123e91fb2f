package unnamed;

/**
 * Looks up tile indices by id.
 */
public interface TileLookup extends IndexedStore {
	/**
	 * Returns the tile indices for the given id.
	 * 
	 * @param stringId the data identifier
	 * @param provideIndex lookup option flag
	 * @return the page indices (tiles)
	 */
	public int[] getTiles(int stringId, boolean provideIndex);
}
