/*
 * Searches an R-tree packed in a short array and hands each element whose box meets the search box
 * to a visitor. The root node index is read from the first two shorts. The search recurses
 * depth-first and returns false as soon as the visitor does.
 */
package unnamed;

/**
 * R-Tree packed into a <code>short</code> array.
 * <p/>
 * Node structure: counts of subnodes and elements, bounding box (4 x i32),
 * subnode indexes (i16, or i32 when the high bit is set), element indexes (u16).
 */
public class PackedRTree implements ElementHandler {
	public final short[] nodes;
	private final IndexedStore indexer;
	private final int rootNode;

	public PackedRTree(short[] data, IndexedStore indexer) {
		this.nodes = data;
		this.indexer = indexer;
		this.rootNode = (data[0]<<16)|(data[1]&0xffff);
	}

	public boolean handleElement(BoundingBox searchEnv, PaintableLayer visitor, int offset, Callback cursor) {
		return searchNode(rootNode,searchEnv,visitor,new BoundingBox(),cursor, offset);
	}

	private final boolean searchNode(int node, BoundingBox searchEnv, PaintableLayer visitor, BoundingBox workingBox, Callback cursor, int startOffset) {
		// One BoundingBox is reused for the whole search. It holds this node's box only until a
		// subnode or onChosen overwrites it.
		workingBox.set(decodeCoord(node+1),decodeCoord(node+3),decodeCoord(node+5),decodeCoord(node+7));
		// Returning true prunes this subtree but lets the search continue.
		if(!workingBox.intersects(searchEnv)) return true;
		int subnodesCount=nodes[node]&0xff;
		int subBoundablesCount = (nodes[node]>>8)&0xff;

		int offset=node+9;
		while(subnodesCount>0) {
			int subnode=nodes[offset]; offset++;
			if(subnode<0) {
				// Shorts 0x8001, 0x0002 give (0x0001<<16)|0x0002 = 65538.
				subnode=((subnode&0x7fff)<<16) | (nodes[offset]&0xffff);
				offset++;
			}
			if(!searchNode(subnode,searchEnv,visitor,workingBox,cursor, startOffset)) return false;
			subnodesCount--;
		}
		while(subBoundablesCount>0) {
			// The index is read unsigned, so 0xFFFF gives 65535. The indexer fills the cursor, and
			// onChosen loads that element's box for the exact test; the visitor receives
			// startOffset plus the index.
			int boundableIndex = nodes[offset]&0xffff; offset++;
			indexer.put(boundableIndex, cursor);
			cursor.onChosen(workingBox);
			if(workingBox.intersects(searchEnv)) {
				if(!visitor.visit(cursor, startOffset+boundableIndex)) return false;
			}
			subBoundablesCount--;
		}
		return true;
	}

	/**
	 * The high short is shifted up, and the low one is masked so its sign does not spread into the
	 * upper bits.
	 */
	private final double decodeCoord(int i) { return FixedPoint.toDouble((nodes[i]<<16)|(nodes[i+1]&0xffff)); }

	public void put(int id, Object callback) {indexer.put(id, callback);}

	public int size() {return indexer.size();}
}
