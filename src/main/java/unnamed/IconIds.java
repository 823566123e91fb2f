package unnamed;

/**
 * A set of icon id constants.
 * 
 */
public interface IconIds {

	/**
	 * Fixed set of icon ids, listed in ascending order.
	 */
	public static final SortedIntSet iconIds = new SortedIntSet(new int[] {
		2311,
		2312,
		2313 });
	
}
