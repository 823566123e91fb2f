package unnamed;

/**
 * Pairs a {@link QuadTileKey} with its {@link MapState}. Entries are
 * {@link Overlappable} and compare by the rank of their location.
 */
class RankedEntry implements Overlappable {

	final QuadTileKey key;
	final MapState grid;

	public RankedEntry(final QuadTileKey key, final MapState grid) {
		this.key=key;
		this.grid=grid;
	}

	/**
	 * Returns whether the rank of this entry's location is not greater than
	 * that of {@code another}.
	 */
	public boolean overlaps(final Overlappable another) {
		// another must be a RankedEntry. Equal ranks overlap in both directions.
		return key.getRank()<=((RankedEntry)another).key.getRank();
	}
}
