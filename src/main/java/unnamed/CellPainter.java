/*
 * Draws one RouteStop cell at x, y, given a width and the selection state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

interface CellPainter {
	
	void paintCell(Graphics g, int x, int y, RouteStop stop, boolean selected, int width);

}
