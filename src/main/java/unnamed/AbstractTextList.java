/*
 * Scrollable view whose line height comes from its font, which is initially font 16 from the
 * bookmark store.
 */
package unnamed;

import javax.microedition.lcdui.Font;

abstract class AbstractTextList extends ScrollableView {

	private final Font defaultFont = AppController.getInstance().getBookmarkStore().getFont(16);

	protected Font font = defaultFont;

	AbstractTextList(UiController ui) {
		super(ui);
	}

	public int getSpacing(int yOffset) {
		return yOffset;
	}

	int getLineHeight() {
		return font.getHeight();
	}

	/**
	 * Scrolls by whole lines, for example 3 lines of a 12-pixel font scroll 36 pixels. It acts
	 * only when getWidth exceeds getViewportHeight.
	 */
	void scrollByLines(int count) {
		if (getWidth() > getViewportHeight()) {
			scrollBy(count * getLineHeight(), true);
		}
	}

	protected boolean isHit(int x, int y) {
		return true;
	}

}
