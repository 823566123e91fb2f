package unnamed;

import java.util.Enumeration;

/**
 * Base class for enumerations that traverse the underlying table and
 * transform each element.
 */
abstract class FilteredEnumeration implements Enumeration {
	/**
	 * Underlying enumeration
	 */
	private Enumeration source;
	private final InsertionOrderedTable wrapper;
	/**
	 * Inits the enumeration for the specified table
	 */
	FilteredEnumeration(InsertionOrderedTable wrapper) {
		this.wrapper = wrapper;
		// Elements are walked in the table's insertion order, as returned by getOrder.
		source = InsertionOrderedTable.getOrder(this.wrapper).elements();
	}
	public boolean hasMoreElements() {
		return source.hasMoreElements();
	}
	/**
	 * Returns null once exhausted instead of throwing, so a null from transform looks the same as
	 * the end.
	 */
	public Object nextElement() {
		if (hasMoreElements()) {
			return transform(source.nextElement());
		} else {
			return null;
		}
	}
	protected abstract Object transform(Object value);
}
