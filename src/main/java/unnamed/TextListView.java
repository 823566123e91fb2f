package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box which paints the wrapped text of its model, vertically centered.
 */
public class TextListView extends MultiLineTextItem {

	/**
	 * Set of lines this box contains - computed by breaking the text to fit in
	 * the box's width.
	 */
	private String[] lines3;

	/**
	 * constructs the box.
	 * 
	 * @param ui the UiController
	 */
	public TextListView(UiController ui) {
		super(ui);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	}

	/**
	 * @see MultiLineTextItem#wrapLines(int)
	 */
	protected void wrapLines(int width) {
		TextState m = getModel();
		if (m != null) {
			// With no model, lines3 keeps its previous value; getWidth() and paintText() need a
			// wrap with a model first.
			lines3 = ImageFactory.wrapText(m.getText(), width, font);
		}
	}

	/**
	 * @return the total height of all lines
	 */
	public int getWidth() {
		// Returns the text block height. Example: 3 lines at font height 20 give 60.
		return lines3.length * font.getHeight();
	}

	/**
	 * @see MultiLineTextItem#paintText(javax.microedition.lcdui.Graphics,int,int,int,int,int)
	 */
	protected void paintText(Graphics g, int x, int y, int w, int h, int topY) {
		g.setColor(style.getTextColor());
		g.setFont(font);

		x += getInsetX();
		y += h / 2;
		// Centres the block in the box. Example: h 100 and 3 lines of 20 start 20 below y.
		y -= lines3.length * font.getHeight() / 2;

		// topY scrolls the block upward.
		y -= topY;
		int dy = font.getHeight();
		for (int i = 0; i < lines3.length; i++) {
			g.drawString(lines3[i], x + 3, y, Graphics.LEFT | Graphics.TOP);
			y += dy;
		}
	}
}
