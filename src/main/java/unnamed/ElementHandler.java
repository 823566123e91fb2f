/*
 * Handles one listed element within a paint area for a PaintableLayer target.
 */
package unnamed;

public interface ElementHandler extends IndexedStore {
	
	boolean handleElement(BoundingBox paintArea, PaintableLayer target, int listIndex, Callback cb);

}
