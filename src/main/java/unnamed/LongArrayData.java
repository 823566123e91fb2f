/*
 * Exposes a long[] by index: valueAt reads an element, size gives the length, and put copies one
 * element into slot 0 of a caller's long[].
 */
package unnamed;

/**
* A {@link LongIndexedSource} implementation for long[]
*/
public class LongArrayData implements LongIndexedSource
{
	private final long[] data;

	public LongArrayData(long[] data)
	{
		this.data = data;
	}

	public long valueAt(int index)
	{
		return this.data[index];
	}

	public int size()
	{
		return this.data.length;
	}

	public void put(int index, Object out)
	{
		final long[] buffer = (long[]) out;
		buffer[0] = this.data[index];
	}
}
