package unnamed;

/**
 * Generic sorted set of integers.
 */
public class SortedIntSet
{
	/**
	 * Always sorted ascending with no duplicates. Each add copies the whole array.
	 */
	private int[] values;
	
	public SortedIntSet()
	{
		values = new int[ 0 ];
	}
	
	public SortedIntSet( final int[] data )
	{
		// copy values
		final int size = data.length;
		values = new int[ size ];
		System.arraycopy( data, 0, values, 0, size );
		// sort
		Utils.sortInts(values);
		// remove repetitions
		int duplicates = 0;
		// Duplicates are counted first so the compacted array gets its exact size. [3,1,3,2] sorts
		// to [1,2,3,3], one duplicate, giving [1,2,3]. Empty input never reaches values[0].
		for( int i = 1; i < size; i++ )
		{
			if( values[ i ] == values[ i - 1 ] )
				duplicates++;
		}
		if( duplicates > 0 )
		{
			final int[] uniqeTable = new int[ size - duplicates ];
			uniqeTable[ 0 ] = values[ 0 ];
			int j = 1;
			for( int i = 1; i < size; i++ )
			{
				if( values[ i ] != values[ i - 1 ] )
					uniqeTable[ j++ ] = values[ i ];
			}
			values = uniqeTable;
		}
	}
	
	/**
	 * Fast check for value in set.
	 * 
	 * @param value
	 * @return value position or -1 if not found
	 */
	private int indexOf( final int value )
	{
		// binary search
		int i1 = 0;
		int i2 = values.length - 1;
		while( i1 <= i2 )
		{
			final int i = (i1 + i2) / 2;
			final int mValue = values[ i ];
			if( value == mValue )
				return i;
			else if( mValue < value )
				i1 = i + 1;
			else
				i2 = i - 1;
		}
		return -1;
	}
	
	/**
	 * Fast search for a value.
	 * 
	 * @param id
	 * @return <code><b>true</b></code> if contained
	 */
	public boolean contains( final int id )
	{
		return indexOf( id ) != -1;
	}
	
	/**
	 * Add a new id and preserve set order.
	 * 
	 * @param value
	 * 
	 * @return <code><b>true</b></code> if already contained
	 */
	public boolean add( final int value )
	{
		// Returns true without changing anything when the value is already present.
		if( contains( value ) )
			return true;
		int i = 0;
		final int n = values.length;
		int i1 = 0;
		int i2 = n - 1;
		// Afterwards i is the insertion point. Adding 4 to [1,3,5] gives i=2 and [1,3,4,5].
		while( i1 <= i2 )
		{
			final int i3 = (i1 + i2) / 2;
			final int mValue = values[ i3 ];
			if( mValue < value )
				i1 = i = i3 + 1;
			else
				i2 = i3 - 1;
		}
		final int[] newTable = new int[ n + 1 ];
		System.arraycopy( values, 0, newTable, 0, i );
		newTable[ i ] = value;
		System.arraycopy( values, i, newTable, i + 1, n - i );
		values = newTable;
		return false;
	}
	
	/**
	 * Check if empty.
	 * 
	 * @return <code><b>true</b></code> if empty
	 */
	public boolean isEmpty()
	{
		return values.length == 0;
	}
	
	/**
	 * Clear the set.
	 */
	public void clear()
	{
		values = new int[ 0 ];
	}
}
