/*
 * Base for a control whose content is drawn with a vertical offset kept by a ScrollBar. paint
 * clips to the bounds and draws the selection background. When getWidth() exceeds the visible
 * height, it narrows the content area by the bar's width, draws the bar beside it and clips to the
 * content. Subclasses draw through paintText with the current offset. Layout, scrollBy and pointer
 * events update the bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

abstract class ScrollableView extends Control implements Measurable {
	protected final ViewStyle style = new ViewStyle(ui);
	private final ScrollBar scrollBar = new ScrollBar(this);

	public ScrollableView(UiController uicontroller) {
		super(uicontroller);
	}

	public int getViewportHeight() {
		return getViewportY();
	}

	protected void drawScrollBar(Graphics g, int x, int y, int width, int height, int totalHeight) {
		g.setColor(style.getGap());
		g.fillRect(x, y, width, height);
		scrollBar.draw(g, x, y, ui);
	}

	public final void paint(Graphics g) {
		int width = bounds.getWidth();
		int height = bounds.getHeight();
		g.clipRect(bounds.x, bounds.y, width, height);
		int scrollBarWidth = getScrollBarWidth();
		// The content extent is getWidth(): with getWidth() 300 in a 200-high view the bar is
		// shown.
		boolean needsScrolling = getWidth() > height;
		int contentWidth = width;
		if (needsScrolling) {
			contentWidth -= scrollBarWidth;
		}
		style.drawSelection(g, bounds.x, bounds.y, contentWidth, height, focused);
		// The clip is saved before it is narrowed for the bar so that it can be restored once the
		// text is painted.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if (needsScrolling) {
			drawScrollBar(g, bounds.x + contentWidth, bounds.y, scrollBarWidth, height, getWidth());
			g.clipRect(bounds.x, bounds.y, contentWidth, height);
		}
		paintText(g, bounds.x, bounds.y, contentWidth, height, getScrollOffset());
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	protected abstract void paintText(Graphics g, int x, int y, int width, int height, int scrollOffset);

	public void layout(Rect r) {
		super.layout(r);
		scrollBar.recalcThumb();
	}

	boolean isOnScrollbar(int x, int y) {
		x -= bounds.x;
		y -= bounds.y;
		// The hit area spans twice the bar width from the right edge: with width 240 and bar width
		// 8, x must be at least 224.
		return getWidth() > getViewportHeight() && 0 <= y && y < getViewportHeight()
		        && bounds.getWidth() - 2 * getScrollBarWidth() <= x;
	}

	protected final int getScrollOffset() {
		return scrollBar.getScrollPos();
	}

	protected final void resetScroll() {
		scrollBar.update(true);
	}

	protected final void scrollBy(int yOffsetDelta, boolean adjust) {
		scrollBar.scrollBy(yOffsetDelta);
		// The bar is refreshed after the move, and the adjust flag is passed on.
		scrollBar.update(adjust);
		repaint();
	}

	protected final int getScrollBarWidth() {
		ScrollBar scrollbar = scrollBar;
		return ScrollBar.getWidth();
	}

	int getViewportX() {
		return bounds.getWidth();
	}

	int getViewportY() {
		return bounds.getHeight();
	}

	void onPointerPressed(int x, int y) {
		// The y is made relative to the top of the bounds, and a repaint happens only when the bar
		// reports a change.
		if (scrollBar.onPress(y - bounds.y)) {
			repaint();
		}
	}

	void onPointerDragged(int x, int y) {
		if (scrollBar.onDrag(y - bounds.y)) {
			repaint();
		}
	}

	public abstract int getSpacing(int i);

	public abstract int getWidth();
}
