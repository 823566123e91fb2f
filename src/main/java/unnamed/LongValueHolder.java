package unnamed;

/**
* Reads a single long value through {@link #put(int, Object)}.
*/
class LongValueHolder extends CompositeIndexer implements LongIndexedSource
{
	/**
	 * A single slot reused by every valueAt call.
	 */
	private final long[] buffer = new long[1];

	public long valueAt(int index)
	{
		this.put(index, buffer);
		return buffer[0];
	}
}
