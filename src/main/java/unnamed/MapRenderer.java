/*
 * Paints the elements of each map state in bucket order. The layer search over the far rectangle
 * calls visit for each hit, which files the element's index under a level taken from the layer's
 * provider. paintMaps then loads each filed element, projects its points and draws them as a line
 * strip or triangles in the layer's day or night colour. levels and currentLayer are shared
 * between paintMaps and visit, so visit works only while paintMaps is running a search. The result
 * tells whether any draw call reported painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MapRenderer implements PaintableLayer {

	private final double[] tmpCoords = new double[2];

	/**
	 * Projected vertices, reused across elements and grown when an element has more points than it
	 * holds.
	 */
	private float[][] vertexBuffer = new float[0][];

	private IntBlockList[] levels;

	private SettingsSource currentLayer;

	boolean paintMaps(Graphics g, MapProjection vc, MapState[] maps) {
		boolean elementsPainted = false;
		// Starts with ten buckets; visit enlarges the array when a level does not fit.
		levels = new IntBlockList[10];
		for (int m = 0; m < maps.length; m++) {
			MapState map = maps[m];
			map.hashCode();
			currentLayer = map.getOverlays();
			IndexedSearch landscape = currentLayer.getLayer();
			landscape.search(vc.getFarRect(), this, new Cell());
			Cell le = new Cell();
			for (int u = 0; u < levels.length; u++) {
				IntBlockList block = levels[u];
				if (block != null) {
					int j = block.size();
					for (int s = 0; s < j; s++) {
						landscape.put(block.get(s), le);
						elementsPainted |= paintElement(g, vc, le, currentLayer);
					}
					// Emptied after painting so the same indexes are not painted again for the
					// next map state.
					block.clear();
				}
			}
		}
		return elementsPainted;
	}

	public boolean visit(Callback mapElement, int index) {
		Cell le = (Cell) mapElement;
		// The low 16 bits of the provider value choose the bucket, for example 0x10005 gives
		// bucket 5. Growing to i + 3 leaves a little headroom for the next levels.
		int i = (int) (currentLayer.getProviderF().valueAt(le.getLevelIndex()) & 0xffffL);
		if (levels.length <= i) {
			IntBlockList[] larger = new IntBlockList[i + 3];
			System.arraycopy(levels, 0, larger, 0, levels.length);
			levels = larger;
		}
		IntBlockList block = levels[i];
		if (block == null) {
			block = new IntBlockList(4);
			levels[i] = block;
		}
		block.add(index);
		return true;
	}

	private boolean paintElement(Graphics g, MapProjection vc, Cell element,
			SettingsSource currentLayer) {
		boolean elementsPainted = false;
		int count = element.getCount();
		// Reallocates to exactly count entries, each a new two-float array.
		if (vertexBuffer.length < count) {
			vertexBuffer = new float[count][2];
		}
		int size = 0;
		NumericSource iterator = element.getPoints();
		while (iterator.isReady()) {
			iterator.process(tmpCoords);
			vc.transformPoints(tmpCoords, vertexBuffer[size]);
			size++;
		}
		LongIndexedSource colors = vc.isNightVision() ? currentLayer.getProviderD() : currentLayer
				.getProviderC();
		g.setColor((int) colors.valueAt(element.getPointCount()));
		TiltedView g3d = vc.getBitmap();
		VarintReader it = element.getBounds();
		while (it.hasNext()) {
			byte prim = it.readTag();
			// Tag 3 draws a polyline through all vertices in order, and tag 4 reads index triples
			// as separate triangles. Tags 5 and 6 read one index stream: for indexes 0,1,2,3, tag
			// 5 slides the first corner forward and draws (0,1,2),(1,2,3), while tag 6 keeps the
			// first index as the fan centre and draws (0,1,2),(0,2,3).
			switch (prim) {
				case 3: {
					float[] prev = null;
					for (int i = 0; i < size; i++) {
						float[] next = vertexBuffer[i];
						if (prev != null) {
							elementsPainted |= g3d.drawLine(g, prev[0], prev[1], next[0], next[1]);
						}
						prev = next;
					}
					break;
				}
				case 4: {
					while (it.hasRemaining()) {
						int p1 = it.readVarint();
						int p2 = it.readVarint();
						int p3 = it.readVarint();
						elementsPainted |= paintTriangle(g, g3d, p1, p2, p3);
					}
					break;
				}
				case 5:
				case 6: {
					int p1 = -1;
					int p2 = -1;
					while (it.hasRemaining()) {
						int v = it.readVarint();
						if (p1 == -1) {
							p1 = v;
							continue;
						}
						if (p2 != -1) {
							elementsPainted |= paintTriangle(g, g3d, p1, p2, v);
							if (prim == 5) {
								p1 = p2;
							}
						}
						p2 = v;
					}
					break;
				}
			}
		}
		return elementsPainted;
	}

	private boolean paintTriangle(Graphics g, TiltedView g3d, int p1, int p2, int p3) {
		// Triangles with a repeated index are skipped and count as not painted.
		if ((p1 == p2) || (p2 == p3) || (p3 == p1)) {
			return false;
		}
		float[] v1 = vertexBuffer[p1];
		float[] v2 = vertexBuffer[p2];
		float[] v3 = vertexBuffer[p3];
		return g3d.drawTriangle(g, v1[0], v1[1], v2[0], v2[1], v3[0], v3[1]);
	}

}
