package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class CanvasWidget {
	private boolean visible;
	private final AppCanvas canvas;

	public CanvasWidget(AppCanvas canvas) {
		this.canvas = canvas;
		// Widgets start visible.
		this.visible = true;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	abstract void paint(Graphics graphics);

	abstract void onSizeChanged(int width, int height);

	/**
	 * These helpers forward to the canvas, so a widget has no size or colours of its own.
	 */
	final int getCanvasWidth() {
		return canvas.getCanvasWidth();
	}

	final int getCanvasHeight() {
		return canvas.getCanvasHeight();
	}

	final void setBounds(int x, int y, int width, int height) {
		canvas.setBounds(x, y, width, height);
	}

	final void repaintCanvas() {
		canvas.repaintCanvas();
	}

	/**
	 * Empty hooks, which subclasses override only as needed.
	 */
	protected void onActivate() {
	}

	protected void onDeactivate() {
	}

	protected final boolean isDisplayReady() {
		return canvas.isDisplayReady();
	}

	protected final int getBackgroundColor() {
		return canvas.getBackgroundColor();
	}

	protected final int getForegroundColor() {
		return canvas.getForegroundColor();
	}

	protected final int getScreenMode() {
		return canvas.getScreenMode();
	}

	/**
	 * Does nothing by default; widgets that keep their own colours override it.
	 */
	protected void setColorScheme(boolean newNightVisionMode, int fgColor,
			int bgColor) {
	}

	protected final UiController getUi() {
		return canvas.getUi();
	}

	protected final boolean isActive() {
		return canvas.isActive();
	}

	protected final void refresh2() {
		canvas.refresh2();
	}

	protected final SlotAllocator getDisplayModel() {
		return canvas.getDisplayModel();
	}

	protected final int getZoomLevel() {
		return canvas.getZoomLevel();
	}

}
