/*
 * Non-focusable widget showing text wrapped to its current width and centred vertically. The wrap
 * is redone lazily, by both the height query and painting, when the width no longer matches the
 * last wrap. Its preferred width is the fixed minimum given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends BaseWidget {
	private final TextWrapper textLayout;
	private int minimumWidth;
	private String text;
	private boolean layoutDirty;
	
	public TextItem(UiController ui, String text, MeasuredFont font, int textAlign, int minimumWidth) {
		super(ui);
		this.text = text;
		this.minimumWidth = minimumWidth;
		textLayout = new TextWrapper(font, textAlign);
	}

	public int getPrefHeight() {
		// Height depends on wrapping at the current width, so the text is rewrapped first when
		// that width changed.
		if(layoutDirty || textLayout.getWidth() != width) {
			layoutDirty = false;
			textLayout.wrap(text, width);
		}
		return textLayout.getHeight();
	}

	public int getPrefWidth() {
		return minimumWidth;
	}

	public boolean handleKeyEvent(boolean touchScreen, boolean verticalTraverse)
	{
		return false;
	}

	protected void paint(Graphics graphics, boolean hasFocus) {
		if(layoutDirty || textLayout.getWidth() != width) {
			layoutDirty = false;
			textLayout.wrap(text, width);
		}
		graphics.setColor(hasDialogParent() ? StyleDefaults.dialogTextColor : StyleDefaults.smallTextHeight);
		// Vertical centring: a height of 30 with 20 of text puts it 5 below `innerY`.
		textLayout.drawAt(graphics, innerX, innerY + (height - textLayout.getHeight() >> 1));
	}
}
