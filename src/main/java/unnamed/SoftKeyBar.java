package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Widget displaying the left, center and right soft key commands.
 */
public class SoftKeyBar extends Control {
	private final AbstractTheme painter;
	private final NinePatchImage labelStyle;

	private Font font;
	private SoftKeys model;
	private int slotWidth;
	private int leftEdge;
	private int rightEdge;

	/**
	 * @param ui
	 *            the corresponding {@link UiController}.
	 */
	public SoftKeyBar(final UiController ui) {
		this(ui, AbsFactory.createInstance());
	}

	/**
	 * @param ui
	 *            the corresponding {@link UiController}.
	 * @param painter
	 *            the {@link AbstractTheme} used for the background and the label colour.
	 */
	public SoftKeyBar(final UiController ui, final AbstractTheme painter) {
		super(ui);
		this.painter=painter;
		labelStyle = new NinePatchImage(123, ui);
		font = Font.getDefaultFont();
	}

	/**
	 * Sets the model supporting this element.
	 * 
	 * @param softkeys
	 *            the model to set.
	 */
	public void setModel(final SoftKeys softkeys) {
		// swapModel receives the previous model (null on first use) before the field is replaced.
		swapModel(model, softkeys);
		this.model = softkeys;
	}

	/**
	 * Checks if a touch position hits a soft key.
	 * 
	 * @param x
	 *            the x coordinate of the touch event.
	 * @param y
	 *            the y coordinate of the touch event.
	 * @return true if there is a center command or the position is in the left
	 *         or right slot, else false.
	 */
	@Override
	protected boolean isHit(final int x, final int y) {
		// Any center command makes the whole bar a hit. A model must be set.
		return model.getCenterCommand() != null || isInLeftSlot(x, y) || isInRightSlot(x, y);
	}

	/**
	 * 
	 * @param x the x coordinate of the touch event.
	 * @param y the y coordinate of the touch event.
	 * @return true if the touch position is in the right slot, false otherwise.
	 */
	boolean isInRightSlot(final int x, final int y) {
		// Only x is tested, so the slot spans the full height.
		return rightEdge <= x;
	}

	/**
	 * 
	 * @param x the x coordinate of the touch event.
	 * @param y the y coordinate of the touch event.
	 * @return true if the touch position is in the left slot, false otherwise.
	 */
	boolean isInLeftSlot(final int x, final int y) {
		return x < leftEdge;
	}

	/**
	 * @param o
	 *            the {@link ObservableModel} observed.
	 */
	public void onChange(final ObservableModel o) {
		invalidate();
	}

	/**
	 * Measures the required size for this {@link SoftKeyBar}.
	 * 
	 * @param m
	 *            the {@link Size} to measure.
	 */
	public void measure(final Size m) {
		final Font font = Font.getDefaultFont();
		// Each slot is at least 26 px wide, and the bar is three times the widest label, e.g. a 40
		// px label gives 120 x 26. The default font is used here, not the one chosen in layout.
		int w = 26;
		final Command left = model.getLeftCommand();
		String s = left != null ? left.getLabel() : null;
		if (s != null) {
			w = Math.max(w, font.stringWidth(s));
		}
		final Command center = model.getCenterCommand();
		s = center != null ? center.getLabel() : null;
		if (s != null) {
			w = Math.max(w, font.stringWidth(s));
		}
		final Command right = model.getRightCommand();
		s = right != null ? right.getLabel() : null;
		if (s != null) {
			w = Math.max(w, font.stringWidth(s));
		}
		m.set(3 * w, 26);
	}

	/**
	 * Paints the soft keys.
	 */
	public void paint(final Graphics g) {
		if (!bounds.isEmpty()) {
			g.clipRect(bounds.x, bounds.y, bounds.getWidth(), bounds.getHeight());
			painter.drawBackground(g, bounds.x, bounds.y, bounds.getWidth(), bounds.getHeight());
			// The content height is at least the bar height. Backgrounds add the style's minimum
			// size.
			final int ch = Math.max(
					bounds.getHeight(),
					labelStyle.getOuterHeight(font.getHeight()));
			final int bh = ch + labelStyle.getMinHeight();
			final int bw = slotWidth + labelStyle.getMinWidth();

			g.setFont(font);
			g.setColor(painter.getBackgroundColor());

			// Labels are centered vertically within the content height.
			final int y = bounds.y + (ch - font.getHeight()) / 2;

			final Command c = model.getCenterCommand();
			String s = c != null ? c.getLabel() : null;
			if (s != null) {
				// An overlong center label is cut to its first wrapped line.
				if (font.stringWidth(s)>labelStyle.contentWidthFor(slotWidth)) {
					s = ImageFactory.wrapText(s,labelStyle.contentWidthFor(slotWidth),font)[0];
				}
				final int x = bounds.getWidth() / 2;
				labelStyle.drawAnchored(g, x, bounds.y, slotWidth, bh, Graphics.HCENTER
						| Graphics.TOP);
				g.drawString(s, x, y,
						Graphics.HCENTER | Graphics.TOP);
			}
			// The left background ends at leftEdge and the right one starts at rightEdge.
			labelStyle.drawAnchored(g, leftEdge, bounds.y, bw, bh, Graphics.RIGHT
					| Graphics.TOP);
			labelStyle.drawAnchored(g, rightEdge, bounds.y, bw, bh, Graphics.LEFT
					| Graphics.TOP);
			final Command l = model.getLeftCommand();
			s = l != null ? l.getLabel() : null;
			if (s != null) {
				if (font.stringWidth(s)>slotWidth) {
					s = ImageFactory.wrapText(s,slotWidth,font)[0];
				}
				// Right-aligned half the spare width before leftEdge, which centers it in the
				// slot, e.g. slot 80 and label 50 give leftEdge - 15.
				g.drawString(
						s,
						leftEdge
								- (slotWidth - font
										.stringWidth(s)) / 2, y, Graphics.RIGHT
								| Graphics.TOP);
			}
			final Command r = model.getRightCommand();
			s = r != null ? r.getLabel() : null;
			if (s != null) {
				if (font.stringWidth(s)>slotWidth) {
					s = ImageFactory.wrapText(s,slotWidth,font)[0];
				}
				g.drawString(
						s,
						rightEdge
								+ (slotWidth - font
										.stringWidth(s)) / 2, y, Graphics.LEFT
								| Graphics.TOP);
			}
		}
	}

	/**
	 * Specifies the rectangular area of this bar and splits it into three slots.
	 */
	public void layout(final Rect r) {
		super.layout(r);

		int off = 0;
		final String[] labels = new String[3];
		final Command left = model.getLeftCommand();
		final Command center = model.getCenterCommand();
		final Command right = model.getRightCommand();
		final String l;
		final String c;
		final String rs;
		if (left != null) {
			l = left.getLabel();
		} else {
			l = null;
		}
		if (center != null) {
			c = center.getLabel();
		} else {
			c = null;
		}
		if (right != null) {
			rs = right.getLabel();
		} else {
			rs = null;
		}
		// Only non-empty labels are packed in, and off counts them for chooseFont.
		if (l != null && l.length() > 0) {
			labels[off++] = l;
		}
		if (c != null && c.length() > 0) {
			labels[off++] = c;
		}
		if (rs != null && rs.length() > 0) {
			labels[off++] = rs;
		}
		font = UiController.chooseFont(r.getWidth() / 3, labelStyle.labelHeightFor(r
				.getHeight()), labels, off);
		// Three equal slots, e.g. width 240 at x 0 gives edges 80 and 160.
		this.slotWidth = r.getWidth() / 3;
		this.leftEdge = r.x + slotWidth;
		this.rightEdge = r.x + r.getWidth() - slotWidth;
	}
}
