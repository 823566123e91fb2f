package unnamed;

/**
 * Chain of element handlers: visits each handler in turn, advancing the offset by the length of
 * the previous one, and stops as soon as a handler returns <code>false</code>.
 */
class IndexChain extends CompositeIndexer implements ElementHandler {

    public boolean handleElement(BoundingBox searchEnv, PaintableLayer visitor, int offset, Callback cursor) {
        final int size = getIndexerCount();
        for (int i = 0; i < size; ++i) {
            ElementHandler index = (ElementHandler) getIndexer(i);
            // The first handler returning false stops the chain.
            if (!index.handleElement(searchEnv, visitor, offset, cursor)) {
                return false;
            }
            // Each handler sees the start of its own range. For example, with sizes 3 and 5 and a
            // start of 10, the second handler gets 13.
            offset += index.size();
        }
        return true;
    }

}
