/*
 * Paints themed UI areas onto a MIDP Graphics. Frame and focus fill their area with one solid
 * color. Items get a fill chosen by their state, plus a line along the top and one along the
 * bottom. Icon, selection and background areas each use their own GradientPainter, followed by an
 * outline or edge line. Each of these calls prepares its painter with the width clamped by the
 * inherited limitWidth and with the height, then paints it across the full width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A theme painting on a black background with gradient sections.
 */
public class DefaultTheme extends AbstractTheme {
	private final GradientPainter sectionPainter=new GradientPainter();
	private final GradientPainter bottomPainter=new GradientPainter();
	private final GradientPainter activePainter=new GradientPainter();

	public DefaultTheme() {
		super();
	}

	public void drawFrame(Graphics g, int x, int y, int width, int height, UiController theme) {
		g.setColor(0);
		g.fillRect(x,y,width,height);
	}

	public void drawFocus(Graphics g, int x, int y, int width, int height, UiController theme) {
		// Focus is painted exactly like the frame.
		this.drawFrame(g, x,y,width,height,theme);
	}

	public void drawItem(Graphics g, int x, int y, int width, int height, boolean selected, boolean active, UiController theme) {
		// Selected wins over active. When neither is set there is no fill, and only the two edge
		// lines are drawn over what is already there.
		if(selected) {
			g.setColor(11776947);
			g.fillRect(x,y,width,height);
		} else if(active) {
			g.setColor(8421504);
			g.fillRect(x,y,width,height);
		}
		g.setColor(0);
		// Lines end at x+width-1 and sit at y+height-1, so they stay inside the width by height
		// rectangle.
		g.drawLine(x,y,x+width-1,y);
		g.setColor(16777215);
		g.drawLine(x,y+height-1,x+width-1,y+height-1);
	}

	public void drawHighlight(Graphics g, int x, int y, int width, int height, UiController style) {
		g.setColor(2960685);
		g.fillRect(x,y,width,height);
	}

	public void drawIcon(Graphics g, int x, int y, int width, int height) {
		sectionPainter.prepare(limitWidth(width), height, 4013889, 0, false, false);
		sectionPainter.paint(g, x, y, width);

		// MIDP setColor ignores the high-order byte, so this negative value selects its color from
		// the low 24 bits.
		g.setColor(-4013890);
		// Passing width-1 and height-1 makes the outline cover exactly width by height pixels.
		g.drawRect(x,y,width-1,height-1);
	}

	public void drawSelection(Graphics g, int x, int y, int width, int height) {
		bottomPainter.prepare(limitWidth(width), height, 4013889, 0, false, false);
		bottomPainter.paint(g, x, y, width);

		g.setColor(-4013890);
		g.drawLine(x,y+height-1,x+width-1,y+height-1);
	}

	public void drawBackground(Graphics g, int x, int y, int width, int height) {
		// A height of zero or less paints nothing and skips the prepare call.
		if(height>0) {
			activePainter.prepare(limitWidth(width), height, 4013889, 0, false, true);
			activePainter.paint(g,x,y,width);

			g.setColor(-4013890);
			g.drawLine(x,y,x+width-1,y);
		}
	}

	public int getWidth() { return 11776947; }

	public int getHeight() { return 16777215; }

	public int getMinWidth(){
		return 16777215;
	}

	public int getPadding(){
		return 16776960;
	}

	public int getMinHeight(){
		return 16776960;
	}
}
