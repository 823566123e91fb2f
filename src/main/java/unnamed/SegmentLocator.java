package unnamed;

public class SegmentLocator extends CompositeIndexer implements TileLookup {
	private final ArrayFlagHolder tiles=new ArrayFlagHolder();

	/**
	 * Returns <code>int</code> array containing requested tile indexes.
	 *
	 * @param segmentId index of a segment.
	 * @param app       flag passed along with the lookup.
	 * @return Indexes of map tiles for the segment.
	 */
	public int[] getTiles(int segmentId, boolean app) {
		// One holder is reused for every call. The flag is set before put so the lookup sees it.
		tiles.flag=app;
		put(segmentId, tiles);
		return tiles.values;
	}
}
