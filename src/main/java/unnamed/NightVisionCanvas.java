/*
 * Draws a PolylineRenderer figure over a TiltedView sized to the widget, starting hidden and
 * repainting only while visible. The view is created on the first size change, so paint and
 * applyParams do nothing before then. The renderer's border color follows the foreground color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class NightVisionCanvas extends CanvasWidget  {

	private final PolylineRenderer renderer;

	private TiltedView map;

	public NightVisionCanvas(AppCanvas canvas) {
		super(canvas);
		setVisible(false);
		renderer = new PolylineRenderer(160f, 160f, PolylineRenderer.coefficientsA, 1, 5);
		renderer.setBorderColor(getForegroundColor());
	}

	// ------------------- canvas methods

	void paint(Graphics graphics) {
		if (map != null) {
			renderer.paint(graphics, this.map);
		}
	}

	void onSizeChanged(int w, int h) {
		this.map = new TiltedView(w, h);
		// Centres the renderer in the new area; for example, 240 by 320 gives an offset of 120,
		// 160.
		renderer.setOffset(w / 2, h / 2);
	}

	// ------------------- renderer methods

	public void applyParams(MapViewport params) {
		if (map != null) {
			map.setEnabled(params.dirty);
			map.setZoom(params.scale);
			refresh();
		}
	}

	public void setAngle(float fAngle) {
		renderer.setAngle(fAngle);
		refresh();
	}

	private void refresh() {
		if (isVisible()) {
			repaintCanvas();
		}
	}

	protected void setColorScheme(boolean newNightVisionMode, int fgColor, int bgColor) {
		super.setColorScheme(newNightVisionMode, fgColor, bgColor);
		renderer.setBorderColor(fgColor);
	}

}
