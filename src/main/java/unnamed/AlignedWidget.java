package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a nine-patch background over the bounds and paints the content inside its padding. Flag
 * bits: 2 and 1 pull the background left or up by its padding, and 4 and 8 stretch the content to
 * the right or bottom edge.
 */
public abstract class AlignedWidget extends Control {
	private int alignFlags;
	private NinePatchImage sizer;

	public AlignedWidget(UiController ui) {
		super(ui);
	}

	/**
	 * Implementations must draw bare content inside a clipped area
	 */
	protected abstract void paintContent(Graphics g, int x, int y, int width, int height);

	public final void paint(Graphics g) {
		// An empty area paints nothing. The sizer is created lazily here and in measure, whichever
		// runs first.
		if (bounds.isEmpty()) {
			return;
		}
		if (this.sizer == null) {
			this.sizer = new NinePatchImage(123, ui);
		}

		int paddingLeft = this.sizer.getPaddingLeft();
		int paddingTop = this.sizer.getPaddingTop();

		// Clips to the bounds first, so a background shifted left or up by flags 2 and 1 cannot
		// spill outside the control.
		g.clipRect(bounds.x, bounds.y, bounds.getWidth(), bounds.getHeight());

		int drawPixelWidth = this.sizer.contentWidthFor(bounds.getWidth());
		int drawPixelHeight = this.sizer.contentHeightFor(bounds.getHeight());

		int shiftX = paddingLeft;
		int shiftY = paddingTop;

		int drawX = bounds.x;
		int drawY = bounds.y;

		int paintWidth = 0;
		int paintHeight = 0;

		// Adjust for given alignment flags
		// 2: move the background left by its left padding
		if ((this.alignFlags & 2) != 0) {
			drawX -= paddingLeft;
			paintWidth += paddingLeft;
			shiftX = 0;
			drawPixelWidth += paddingLeft;
		}

		// 1: move the background up by its top padding
		if ((this.alignFlags & 1) != 0) {
			drawY -= paddingTop;
			paintHeight += paddingTop;
			shiftY = 0;
			drawPixelHeight += paddingTop;
		}

		// 4: stretch the content to the right edge
		if ((this.alignFlags & 4) != 0) {
			// Example: bounds width 100, content width 80 and shiftX 10 give 10 pixels of slop.
			// The slop is clamped at 0 so content never shrinks.
			int rightSlop = Math.max(bounds.getWidth() - drawPixelWidth - shiftX, 0);
			paintWidth += rightSlop;
			drawPixelWidth += rightSlop;
		}

		// 8: stretch the content to the bottom edge
		if ((this.alignFlags & 8) != 0) {
			int bottomSlop = Math.max(bounds.getHeight() - drawPixelHeight - shiftY, 0);
			paintHeight += bottomSlop;
			drawPixelHeight += bottomSlop;
		}

		// Paint at least minimum width and height
		paintWidth = Math.max(this.sizer.getMinWidth(), bounds.getWidth() + paintWidth);
		paintHeight = Math.max(this.sizer.getMinHeight(), bounds.getHeight() + paintHeight);

		// Draw the sizer with established dimensions
		this.sizer.drawAnchored(g, drawX, drawY, paintWidth, paintHeight, 0);

		// Paint the content inside the padded area

		int contentX = drawX + paddingLeft;
		int contentY = drawY + paddingTop;
		// Clamped so clipRect and paintContent never receive a negative size.
		int contentW = Math.max(drawPixelWidth, 0);
		int contentH = Math.max(drawPixelHeight, 0);

		// clipRect intersects with the bounds clip, so content stays inside both areas.
		g.clipRect(contentX, contentY, contentW, contentH);
		paintContent(g, contentX, contentY, contentW, contentH);
	}

	protected abstract void prepareLayout(Size target);

	/**
	 * prepareLayout fills target first. An empty result skips the padding adjustment. Flags 4 and
	 * 8 replace the outer size with target plus any padding still on the left or top.
	 */
	public final void measure(Size target) {
		prepareLayout(target);
		if (target.isEmpty()) {
			return;
		}
		if (this.sizer == null) {
			this.sizer = new NinePatchImage(123, ui);
		}

		int paddingLeft = this.sizer.getPaddingLeft();
		int paddingTop = this.sizer.getPaddingTop();

		int insetWidth = this.sizer.getOuterWidth(target.getWidth());
		int insetHeight = this.sizer.getOuterHeight(target.getHeight());

		int shiftX = paddingLeft;
		int shiftY = paddingTop;

		// Adjust for given alignment flags
		if ((this.alignFlags & 2) != 0) {
			shiftX = 0;
			insetWidth -= paddingLeft;
		}

		if ((this.alignFlags & 1) != 0) {
			shiftY = 0;
			insetHeight -= paddingTop;
		}

		if ((this.alignFlags & 4) != 0) {
			insetWidth = target.getWidth() + shiftX;
		}

		if ((this.alignFlags & 8) != 0) {
			insetHeight = target.getHeight() + shiftY;
		}

		target.setSize(insetWidth, insetHeight);
	}

	protected boolean isHit(int absX, int absY) {
		return true;
	}

}
