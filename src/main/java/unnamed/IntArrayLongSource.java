/*
 * Exposes an int array as a LongIndexedSource, widening each value to long; put writes the value
 * into slot 0 of the caller's long[].
 */
package unnamed;

public class IntArrayLongSource implements LongIndexedSource {

	private final int[] values;
	
	public IntArrayLongSource(final int[] data) {
		this.values = data;
	}
	
	public long valueAt(final int index) {
		return this.values[index];
	}

	public int size() {
		return this.values.length;
	}

	public void put(int index, Object out) {
		final long[] outArray = (long[])out;
		outArray[0] = this.values[index];
	}
	
}
