/*
 * Combines IndexedSearch layers. Each added layer goes into an internal CompositeIndexer used for
 * put and getCount, and its index is chained into this object's index. A layer without an index
 * drops the combined index to null.
 */
package unnamed;

final class LayerStack extends IndexedSearch {   
    private final CompositeIndexer layers = new CompositeIndexer();
    
    public LayerStack() {
        setIndex(new IndexChain());
    }

    public void addLayer(IndexedSearch layer) {
        layers.addIndexer(layer);
        ElementHandler layerIndex = layer.getIndex();
        if (layerIndex == null) {
            setIndex((ElementHandler)null);
        } else {
            CompositeIndexer index = (CompositeIndexer)getIndex();
            // Null once an earlier layer had no index, so indexes of later layers are not added.
            if (index != null) {
                index.addIndexer(layerIndex);
            }
        }
    }

    public void put(int index, Object out) {
        layers.put(index, out);
    }

    public int getCount() {
        return layers.size();
    }
}
