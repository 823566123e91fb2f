package unnamed;

/**
 * A utility class that allows indexers to be "mashed up" together.
 */
class CompositeIndexer implements IndexedStore {
    
    /**
     * offsets[i] is the first global index of indexers[i], and offsets[count] is the total size.
     * Sizes 3, 0 and 2 give {0, 3, 3, 5}.
     */
    private int[] offsets;
    private IndexedStore[] indexers;
    
    /**
     * Creates a new composite without indexers.
     */
    public CompositeIndexer() {
        this(new IndexedStore[0]);
    }
    
    /**
     * Creates a new composite indexer containing the given internal indexers.
     * @param indexers internal indexers that will provide the composite's
     * data.
     */
    public CompositeIndexer(IndexedStore[] indexers) {
        // The array is kept as passed and must hold no null entries, since rebuildOffsets calls
        // size() on each one.
        this.indexers = indexers;
        rebuildOffsets();
    }

    /**
     * Adds the specified indexer to this composite.
     * @param indexer indexer that will be added to the list of those composing
     * this indexer.
     */
    protected final synchronized void addIndexer(IndexedStore indexer) {
        // A null indexer is ignored rather than stored.
        if (indexer == null)
            return;
        
        // A new array is built here, so an array handed to the constructor is no longer shared
        // after the first add.
        int count = indexers.length;
        IndexedStore[] newIndexers = new IndexedStore[count + 1];
        System.arraycopy(indexers, 0, newIndexers, 0, count);
        newIndexers[count] = indexer;
        
        indexers = newIndexers;
        rebuildOffsets();
    }

    /**
     * Returns the number of indexers actually mashed up into this composite.
     * @return the number of indexers added to the composite.
     */
    protected synchronized int getIndexerCount() {
        return indexers.length;
    }

    /**
     * Returns the indexer identified by the given value.
     * @param index index of the indexer whose instance is to be returned.
     * @return the indexer corresponding to requested index.
     */
    protected synchronized IndexedStore getIndexer(int index) {
        return indexers[index];
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized int size() {
        return offsets[indexers.length];
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void put(int index, Object out) {
        // index must lie in 0..size()-1. Subtracting the chosen indexer's start offset turns it
        // into a position inside that indexer.
        int indexerIndex = findIndexer(index);

        indexers[indexerIndex].put(index - offsets[indexerIndex], out);
    }

    /**
     * Returns the position of the internal indexer that holds the given
     * global index. Among indexers sharing the same offset the last one is
     * chosen.
     * @param index the global index
     * @return the position of the indexer in the internal array
     */
    private synchronized int findIndexer(int index) {
        // With offsets {0, 3, 3, 5}, index 3 first lands on slot 1, and the loop below moves it
        // past the empty indexer to slot 2. Index 4 ends with hi at slot 2, the last start below
        // it.
        int limit = offsets.length - 1;
        int lo = 0, hi = limit;
        // Locate the requested index
        while (lo <= hi) {
            int mid = (lo + hi) >> 1;
            int mval = offsets[mid];
            if (mval < index) {
                lo = mid + 1;
            } else if (mval > index) {
                hi = mid - 1;
            } else {
                hi = mid;
                break;
            }
        }

        // Skip empty indexers so that hi is the rightmost index with that
        // offset
        for (; hi < limit && offsets[hi + 1] == offsets[hi]; hi++) { /* no body */ }
        return hi;
    }

    
    /**
     * (re)build an index of offsets to internal indexers
     */
    private void rebuildOffsets() {
        // Inner sizes are read only here, so offsets reflect them as they were at construction or
        // at the last addIndexer.
        int count = indexers.length;
        offsets = new int[count + 1];
        int total = 0;

        for (int i = 0; i < count; i++) {
            offsets[i] = total;
            total += indexers[i].size();
        }
        offsets[count] = total;
    }
}
