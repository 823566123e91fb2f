/*
 * Draws city markers and labels on a projected map. For each map's bottom layer, paintCities runs
 * a spatial search over the renderer's far rectangle with this object as the visitor, so visit
 * collects the matching indexes. It then sorts them, loads each city, projects its position, and
 * draws a yellow circle with a red outline wherever MapLabelPainter accepts the label. The indexes
 * field is replaced before each search and read back right after it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CityLabelPainter implements PaintableLayer {
	
	private IntBlockList indexes = new IntBlockList(5);
	private final float[] pointBuffer = new float[2];
	private final MapLabelPainter labelPainter;
	
	public CityLabelPainter(MapLabelPainter lPainter) {
		labelPainter = lPainter;
	}
	
	/**
	 * Search callback that records each hit index and returns true so the search goes on.
	 */
	public boolean visit(Callback callback, int index) {
		indexes.add(index);
		return true;
	}
	
	public boolean paintCities(Graphics g, MapProjection renderer, MapState[] maps, boolean biggestCity) {
		// Nothing is drawn below scale 1.0.
		if (renderer.getScale() < 1.0f) { 
			return false;
		}
		boolean elementsPainted = false;
		TiltedView tiltedView = renderer.getBitmap();
		
		Quad bounds = renderer.getFarBounds();
		
		for (int mapIndex = 0;mapIndex < maps.length;mapIndex++) {
			IndexedSearch citiesLayer = maps[mapIndex].getBottomLayers();
			if (citiesLayer != null) {
				Font font = g.getFont();
				// The marker radius is a quarter of the label height for the current font.
				int radius = MapLabelPainter.measureHeight(font, "", false) / 4;

				int[] screenPoint = new int[2];
				BoundedItem city = new BoundedItem();
				indexes = new IntBlockList(5);
				citiesLayer.search(renderer.getFarRect(), this, city);
				int[] indexTab = indexes.toArray();
	
				if (indexTab.length > 1) {
					// Sorting ascending makes cities get visited in index order, and that order
					// decides which ones the biggestCity limit keeps.
					Utils.quickSortInts(indexTab, 0, indexTab.length - 1);
				}
				
				int paintedCities = 0;
				
				for (int i = 0; i < indexTab.length; i++) {
					int index = indexTab[i];
					citiesLayer.put(index, city);
					renderer.transformObserver(city.getBounds(), pointBuffer);
					if (!bounds.isPointOutside(pointBuffer[0], pointBuffer[1]) && tiltedView.projectPoint(pointBuffer[0], pointBuffer[1], screenPoint)) {
						int x = screenPoint[0], y = screenPoint[1];

						g.setColor(0xffffff);
						String cityName = city.getName();
						// The marker is drawn only when placeLabel succeeds, so a city whose label
						// is rejected gets no circle either.
						if (labelPainter.placeLabel(g, tiltedView, x, y, radius, cityName, (byte)-1)) {
							int xr = x - radius;
							int yr = y - radius;

							g.setColor(0xffff00);
							g.fillArc(xr, yr, 2 * radius, 2 * radius, 0, 360);
							g.setColor(0xff0000);
							g.drawArc(xr, yr, 2 * radius, 2 * radius, 0, 360);
							elementsPainted = true;
							paintedCities++;
							
							// When only the biggest cities are wanted, stop after the first one
							// below a heading of 50, otherwise after six of them
							if(biggestCity && (renderer.getScale() < 50.0f || paintedCities > 5)){
								break;
							}
						}
					}
				}
			}
		}
		return elementsPainted;
	}
}
