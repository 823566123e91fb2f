/*
 * Searches a store of numbered elements, either through an optional spatial index or by a full
 * scan.
 */
package unnamed;

public abstract class IndexedSearch
        implements IndexedStore {
    private ElementHandler index;

    /**
     * Without an area or an index, each element in order is loaded into cursor by put and handed
     * to visitor; a false return ends the scan. Otherwise the index walks from position 0.
     */
    public final void search(BoundingBox searchArea, PaintableLayer visitor, Callback cursor) {
        if ((searchArea == null) || (this.index == null)) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                put(i, cursor);
                if (!visitor.visit(cursor, i)) {
                    return;
                }
            }
        } else {
            this.index.handleElement(searchArea, visitor, 0, cursor);
        }
    }

    ElementHandler getIndex() {
        return this.index;
    }

    void setIndex(ElementHandler index) {
        this.index = index;
    }

    public abstract void put(int position, Object target);

    public abstract int getCount();

    public final int size() {
        return getCount();
    }
}
