package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Provides a popup menu that shows labelled entries in a vertical menu,
 * optionally headed by a POI icon and its description.
 */
public final class PopupMenu extends CanvasWidget {
	private int x;
	private int y;

	private Image normalImage;
	private Image highlightImage;

	private int[] labels;

	private int width;
	private int height;

	private int selectedIndex;

	private OverlayImage popupMenuSnapped;
	private int iconWidth;
	private int iconHeight;
	private String[] descriptions;
	private Image headerImage;

	private final Font labelFont;
	private final Font descriptionFont;

	public PopupMenu(AppCanvas canvas) {
		super(canvas);

		setVisible(false);

		labelFont = Fonts.primary;
		descriptionFont = Fonts.secondary;
	}

	/**
	 * Paints the popup menu.
	 *
	 * @param g the graphics object to render on
	 */
	final void paint(Graphics g) {
		int i = 0;
		// One background row per entry, each normalImage tall; row i is highlighted when it
		// matches selectedIndex.
		for (int dy = y; dy < y + height; dy += normalImage.getHeight()) {
			if (selectedIndex == i) {
				GradientPainter.draw(g, x, dy, width, highlightImage);
			} else {
				GradientPainter.draw(g, x, dy, width, normalImage);
			}
			i++;
		}
		
		// In the active state rows are two font heights tall and each label starts half a font
		// height down. Example: font height 12 gives rows of 24 with labels 6 below each row top.
		int py = y + (isActive() ? labelFont.getHeight() / 2 : 0);
		int h = isActive()
				? 2 * labelFont.getHeight()
				: labelFont.getHeight();

		// The caller's colour is restored at the end so painting leaves it unchanged.
		int color = g.getColor();
		g.setColor(0x00000000);
		g.setFont(labelFont);
		for (i = 0; i < labels.length; i++) {
			g.drawString(Messages.get(labels[i]), x, py, Graphics.TOP | Graphics.LEFT);
			py += h;
		}
		
		if (popupMenuSnapped != null) {
			// Header band and icon sit above the rows and reach left by the icon width, the same
			// area updateBounds() adds.
			GradientPainter.draw(g, x - iconWidth, y - headerImage.getHeight(), width + iconWidth, headerImage);
			popupMenuSnapped.paint(g, x - iconWidth, y - iconHeight);
			
			if (descriptions != null) {
				g.setFont(descriptionFont);

				// The two description lines start above the menu top by whichever is taller, the
				// icon or two description lines.
				int anchor = Math.max(iconHeight, 2 * descriptionFont.getHeight());

				g.drawString(descriptions[0], x, y - anchor, Graphics.TOP | Graphics.LEFT);

				// Only the first wrapped line of the name is drawn.
				String[] lines = ImageFactory.wrapText(descriptions[1], width, descriptionFont);
				g.drawString(lines[0], x, y - anchor + descriptionFont.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}

		g.setColor(color);
	}

	private void updateBounds() {
		setBounds(x - iconWidth, y - iconHeight, width + iconWidth, height + iconHeight);
	}

	/**
	 * Only the entry rows count, not the header; the edges themselves are outside.
	 */
	public boolean contains(int px, int py) {
		boolean flag = true;
		flag &= isVisible();
		flag &= (px > x);
		flag &= (px < (x + width));
		flag &= (py > y);
		flag &= (py < (y + height));
		return flag;
	}

	/**
	 * Creates a square solid background image of the given size.
	 */
	private Image createBackground(int color, int h) {
		return ImageFactory.createSolidImage(color, h, h);
	}

	/**
	 * Sets the entries to paint and shows the menu near the given anchor,
	 * kept inside the canvas.
	 *
	 * @param labels label ids of the entries of this popup menu
	 * @param x the preferred left position of the menu
	 * @param y the anchor position below the menu
	 * @param icon the POI shown above the entries, or null
	 */
	public void show(int[] labels, int x, int y, LayerPoi icon) {
		// This row height must match the one computed in paint() and selectAt().
		int h =
			isActive()
				? 2 * labelFont.getHeight()
				: labelFont.getHeight();
		normalImage = createBackground(0xc8ffffff, h);
		highlightImage = createBackground(0xc8ff4500, h);

		this.labels = labels;
		
		// Without an icon the header fields are left as they are; hide() is what clears them.
		if (icon != null) {
			popupMenuSnapped = new IconItem(getUi(), icon.getCategory(), 0);
			
			iconWidth = popupMenuSnapped.getWidth();
			iconHeight = popupMenuSnapped.getHeight();
			
			descriptions = new String[] {
				"[" + AppController.getInstance().getSession().getRouteStore().getCategoryName(icon.getCategory()) + "]",
				icon.isUnknown() ? Messages.get(367) : icon.getName()
			};
			
			headerImage = createBackground(0xc8ffffff, iconHeight);
		}
		
		width = measureWidth(this.labels, descriptions);
		height = this.labels.length * h;
		selectedIndex = 0;

		// Shifts left so the right edge stays inside the canvas; x is not raised to zero.
		this.x = Math.min(getCanvasWidth() - width, x);
		
		// Without room above the anchor for menu and header, the menu stays near the anchor, above
		// the bottom edge and at least iconHeight from the top. Otherwise it ends at the anchor.
		// Example: height 48, anchor 100 gives y 52.
		if (y < (height + iconHeight)) {
			this.y = Math.max(Math.min(y, getCanvasHeight() - height), iconHeight);
		} else {
			this.y = y - height;
		}
		
		setVisible(true);
		updateBounds();
	}

	public void hide() {
		setVisible(false);
		updateBounds();

		normalImage = null;
		highlightImage = null;
		labels = null;
		popupMenuSnapped = null;
		iconWidth = 0;
		iconHeight = 0;
		descriptions = null;
		headerImage = null;
	}

	/**
	 * Measures the widths of the given entries using the internal text size.
	 * 
	 * @param e entries to measure
	 * @return the maximum width of all entries
	 */
	private int measureWidth(int[] e, String[] description) {
		int s = 0;
		for (int i = 0; i < e.length; i++) {
			int w = labelFont.stringWidth(Messages.get(e[i]));
			s = Math.max(s, w);
		}

		if (description != null) {
			int w = descriptionFont.stringWidth(description[0]);
			s = Math.max(s, w);

			w = descriptionFont.stringWidth(description[1]);
			// The name counts for at most half the canvas width, so a long name wraps instead of
			// widening the menu.
			w = Math.min(w, getCanvasWidth() / 2);
			s = Math.max(s, w);
		}
		
		return s;
	}

	/**
	 * Selects the next entry.
	 */
	public void selectNext() {
		selectedIndex++;

		// Wraps to the first entry; labels must be non-empty, or the remainder by zero throws
		// ArithmeticException.
		selectedIndex %= labels.length;
		updateBounds();
	}

	/**
	 * Selects the previous entry.
	 */
	public void selectPrevious() {
		// Adding length - 1 steps back one without going negative. Example: with 3 entries, index
		// 0 becomes 2.
		selectedIndex += labels.length - 1;

		selectedIndex %= labels.length;
		updateBounds();
	}

	/**
	 * Returns the label id of the entry that is currently selected.
	 * 
	 * @return the id of the current choice
	 */
	public int getSelectedLabel() {
		return labels[selectedIndex];
	}

	/**
	 * Selects the entry at the given vertical position.
	 */
	public void selectAt(int px, int py) {
		// The index is not clamped, so py must lie within the rows, as contains() checks.
		selectedIndex = (py - y)	/ (isActive() ? 2 * labelFont.getHeight() : labelFont.getHeight());
		updateBounds();
	}

	/**
	 * @see CanvasWidget#onSizeChanged(int,int)
	 */
	void onSizeChanged(int width, int height) {
	}
}
