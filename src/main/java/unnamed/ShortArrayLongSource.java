/*
 * Exposes a short array as a LongIndexedSource, widening each element to long with its sign kept.
 */
package unnamed;

public class ShortArrayLongSource implements LongIndexedSource {

	private final short[] values;

	public ShortArrayLongSource( short[] data ) {
		values = data;
	}

	public long valueAt( int index ) {
		return values[ index ];
	}

	public int size() {
		return values.length;
	}

	/**
	 * out must be a long[] with at least one element; the value goes into element 0, so -5 stays
	 * -5.
	 */
	public void put( int index, Object out ) {
		long[] outArray = ( long[] ) out;
		outArray[ 0 ] = values[ index ];
	}
}
