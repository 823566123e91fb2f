/*
 * Enumeration over the given table in which each element is passed through transform, so the
 * table's value for that element is handed out.
 */
package unnamed;

class ListBackedMap
  extends FilteredEnumeration {

	private final InsertionOrderedTable backingMap;

	ListBackedMap( InsertionOrderedTable backingMap ) {
		super( backingMap );
		this.backingMap = backingMap;
	}

	/**
	 * {@inheritDoc}
	 */
	protected Object transform( Object object ) {
		return backingMap.get( object );
	}

}
