package unnamed;

/**
 * Visitor that an index search (IndexedSearch, PackedRTree, IndexChain) hands each element it finds in an area.
 */
public interface PaintableLayer {

    /**
     * Takes the element at the given index, read into the cursor.
     *
     * @return false to stop the search
     */
    boolean visit(Callback element, int index);
}
