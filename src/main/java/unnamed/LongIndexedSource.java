package unnamed;

/*
 * Contains access to sequential long data.
 */
public interface LongIndexedSource extends IndexedStore {
    /**
     * Reads the long stored at a position; the valid positions depend on the store.
     */
    long valueAt(int index);
}
