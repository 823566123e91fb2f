package unnamed;

class ListBackedMap
  extends FilteredEnumeration {

	private final InsertionOrderedTable backingMap;

	private ListBackedMap( InsertionOrderedTable backingMap ) {
		super( backingMap, null );
		this.backingMap = backingMap;
	}

	/**
	 * {@inheritDoc}
	 */
	protected Object transform( Object object ) {
		return backingMap.get( object );
	}

}
