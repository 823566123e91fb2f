/*
 * A control that lists Command labels from a CommandListModel one per line, with the last command
 * on the top line. computeLayout derives the content and highlight sizes from the font and the
 * model. indexAt, paint and the selection methods all rely on those sizes and on the same reversed
 * order. The control starts hidden, setModel must be called before anything that reads the model,
 * and onChange recomputes the layout when the model changes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class CommandList extends Control {

	private CommandListModel model;

	/**
	 * lineSpacing is the gap between lines and margin is the text inset. The highlight box reaches
	 * extraWidth and extraHeight beyond the text on each side, so with the defaults (margin 10,
	 * extraWidth 2) it starts at xOffset 8 inside the bounds.
	 */
	private final int lineSpacing, margin, xOffset, yOffset, extraWidth, extraHeight;
	private int selectedIndex;
	private final AbstractTheme painter;
	private final Font font;
	private int contentWidth, contentHeight;

	private int boxWidth, boxHeight;

	public CommandList(UiController ui) {
		this(ui, AbsFactory.createInstance());
	}

	public CommandList(UiController ui, AbstractTheme painter) {
		this(ui, painter, 10, 10, 2, 1);
	}

	public CommandList(UiController ui, AbstractTheme painter, int lineSpacing, int margin, int extraWidth, int extraHeight) {
		super(ui);
		setVisible(false);
		this.painter = painter;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		this.lineSpacing = lineSpacing;
		this.margin = margin;
		this.extraWidth = extraWidth;
		this.extraHeight = extraHeight;
		this.xOffset = margin - extraWidth;
		this.yOffset = margin - extraHeight;
	}

	public void setModel(CommandListModel model) {
		// The layout is recomputed right away so that measure and indexAt see the new model's
		// sizes.
		swapModel(this.model, model);
		this.model = model;
		computeLayout();
	}

	Command getCommandAt(int x, int y) {
		int option = indexAt(x, y);
		if (option != -1) {
			return model.get(option);
		}
		return null;
	}

	/**
	 * Returns the entry index at the given coordinates.
	 * 
	 * @param x the x coordinate
	 * @param y the y coordinate.
	 * @return the entry index, or -1 if there isn't one at that location
	 */
	int indexAt(int x, int y) {
		// Example: with the defaults and a font height of 20, rows are 30 pixels apart, so yRel 45
		// gives row 1. With four commands that maps to command 4-1-1 = 2. Only the horizontal
		// range is checked against boxWidth, and a point below the last row yields -1.
		int xRel = x - bounds.x - xOffset;

		if (0 <= xRel && xRel < boxWidth) {
			int yRel = y - bounds.y - yOffset;
			if (yRel >= 0) {
				int itemHeight = font.getHeight() + lineSpacing;
				int index = yRel / itemHeight;
				if (index < model.size()) {
					return model.size() - index - 1;
				}
			}
		}
		return -1;
	}

	void reset() {
		selectedIndex = 0;
		setVisible(false);

	}

	void setSelectedIndex(int index) {
		if (selectedIndex != index) {
			selectedIndex = index;
			repaint();
		}

	}

	void selectPrevious() {
		// Adding size before subtracting keeps the value non-negative, so 0 wraps to the last
		// index. This needs a non-empty model, because a size of zero makes the modulo throw
		// ArithmeticException.
		selectedIndex = (selectedIndex + model.size() - 1) % model.size();
		repaint();
	}

	void selectNext() {
		selectedIndex = (selectedIndex + 1) % model.size();
		repaint();
	}

	Command getSelectedCommand() {
		return model.get(selectedIndex);
	}

	@Override
	protected boolean isHit(int x, int y) {
		return true;
	}

	public void onChange(ObservableModel model) {
		computeLayout();
		invalidate();
	}

	private void computeLayout() {
		int size = model.size();
		int maxWidth = 0;
		for (int i = 0; i < size; i++) {
			maxWidth = Math.max(maxWidth, font.stringWidth(model.get(i).getLabel()));
		}
		
		int height = font.getHeight();
				
		// Example: with a longest label of 80, font height 20, three commands and the defaults,
		// the content is 100 by 60+20+20 = 100. The box is 100+2*(2-10) = 84 wide and 24 high,
		// spanning x 8..92 around text at 10..90.
		contentWidth = maxWidth + 2 * margin;
		contentHeight = height * size + lineSpacing * (size - 1) + 2 * margin;
		
		boxWidth = contentWidth + 2 * (extraWidth - margin);
		boxHeight = height + 2 * extraHeight;
	}

	public void measure(Size out) {
		out.setSize(contentWidth, contentHeight);
	}

	public void paint(Graphics g) {

		int highlightBaseX = bounds.x + xOffset;
		int highlightBaseY = bounds.y + yOffset;
		int textBaseX = bounds.x + margin;
		int textBaseY = bounds.y + margin;

		// The theme fills the whole bounds first. Its getWidth and getMinWidth results are then
		// used as the highlight and text colours.
		painter.drawIcon(g, bounds.x, bounds.y, bounds.getWidth(), bounds.getHeight());

		// Y distance between two adjacent lines
		int ySpacing = font.getHeight() + lineSpacing;

		g.setFont(font);

		int size = model.size();

		// Entries are drawn bottom-up: the last command appears on the first line
		for (int i = 0; i < size; i++) {
			int offset = i * ySpacing;
			int itemIndex = size - i - 1;
			if (selectedIndex == itemIndex) {
				g.setColor(painter.getWidth());
				g.fillRect(highlightBaseX, highlightBaseY + offset, boxWidth, boxHeight);
			}
			g.setColor(painter.getMinWidth());
			g.drawString(model.get(itemIndex).getLabel(), textBaseX, textBaseY
					+ offset, 0);
		}
	}

}
