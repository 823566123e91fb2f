/*
 * Looks up int arrays in a property bag by index and direction, filling a caller's ArrayFlagHolder
 * from its flag.
 */
package unnamed;

public class IndexedPropertyArray implements TileLookup
{
	private final int count;
	private final PropertyBag properties;

	public IndexedPropertyArray(int count, PropertyBag properties)
	{
		this.count = count;
		this.properties = properties;
	}

	public int size()
	{
		return count;
	}

	public void put(int index, Object out)
	{
		ArrayFlagHolder buffer = (ArrayFlagHolder) out;
		buffer.values = getTiles(index, buffer.flag);
	}

	public int [] getTiles(int index, boolean forward)
	{
		return properties.getIntArray(keyFor(index, forward));
	}

	/**
	 * Index in base 32, with '!' prefixed when not forward: index 40 gives "18" forward and "!18"
	 * backward.
	 */
	static final String keyFor(int index, boolean forward)
	{
		String key = Integer.toString(index, 32);
		return forward ? key : ('!' + key);
	}	

}
