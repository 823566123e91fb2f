/*
 * Models one on-screen keyboard key with normal and shifted labels and key codes, a weight and two
 * special-key flags. layout() stores the key's rectangle and picks a font. draw() then paints a
 * rounded gradient background and the label, space-bar symbol or icon, clipped to that rectangle.
 * contains() hit-tests touches against the same rectangle, and the public pressed flag selects the
 * pressed colours when drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KeyButton {
	int x, y;
	int width, height;
	public MeasuredFont font;
	/**
	 * Relative weight given to the constructor; constructors without one pass 1.
	 */
	final int weight;
	private int keyCode;
	private int shiftKeyCode;
	protected String label;
	protected String shiftLabel;
	protected Image icon;

	/**
	 * special applies while shift is off and shiftedSpecial while it is on; draw() uses them to
	 * choose the special gradients.
	 */
	boolean special;
	boolean shiftedSpecial;

	// Tells whether we're pressing the key or not
	public boolean pressed;

	public KeyButton(String label, int keyCode) {
		this(label, label, keyCode, keyCode, 1);
	}

	public KeyButton(String label, int keyCode, boolean special) {
		this(label, label, keyCode, keyCode, 1, special, special);
	}

	public KeyButton(String label, String shiftLabel, int keyCode, int shiftKeyCode) {
		this(label, shiftLabel, keyCode, shiftKeyCode, 1);
	}

	public KeyButton(String label, String shiftLabel, int keyCode, int shiftKeyCode, boolean special, boolean shiftedSpecial) {
		this(label, shiftLabel, keyCode, shiftKeyCode, 1, special, shiftedSpecial);
	}

	/**
	 * The third int here is passed on as the weight, not as a pixel width.
	 */
	public KeyButton(String label, int keyCode, int width) {
		this(label, label, keyCode, keyCode, width);
	}

	public KeyButton(String label, int keyCode, int width, boolean special) {
		this(label, label, keyCode, keyCode, width, special, special);
	}

	public KeyButton(String label, String shiftLabel, int keyCode, int shiftKeyCode, int weight) {
		this(label, shiftLabel, keyCode, shiftKeyCode, weight, false, false);
	}

	public KeyButton(String label, String shiftLabel, int keyCode, int shiftKeyCode, int weight, boolean special, boolean shiftedSpecial) {
		this.label = label;
		this.shiftLabel = shiftLabel;
		this.weight = weight;
		this.keyCode = keyCode;
		this.shiftKeyCode = shiftKeyCode;

		this.special = special;
		this.shiftedSpecial = shiftedSpecial;
	}
	/**
	 * shiftUp true selects the shifted label; keys built without a separate shift label return the
	 * same string either way.
	 */
	public String getLabel(boolean shiftUp) {
		return shiftUp ? shiftLabel : label;
	}

	public int getKeyCode(boolean shiftUp) {
		return shiftUp ? shiftKeyCode : keyCode;
	}

	public void layout(int keyW, int keyH, int keyX, int keyY) {
		this.width = keyW;
		this.height = keyH;
		this.x = keyX;
		this.y = keyY;

		// Determine the font
		int minH = keyH - 2;
		// Leaves a one-pixel margin on each side of the key for the fit test below.
		int minW = keyW - 2;

		// Prefer the largest font that fits the key
		MeasuredFont tmpF = MeasuredFont.getFont(0, 16);
		// Tries getFont(0, 16), then getFont(0, 0), taking the first whose line height is below
		// keyH - 2 and whose label width is below keyW - 2. Otherwise getFont(0, 8) is used
		// without a fit check, as it is for any key with a null label; only the unshifted label is
		// measured.
		if (minH > tmpF.lineHeight && label != null && tmpF.stringWidth(label) < minW) {
			this.font = tmpF;
			return;
		} else {
			tmpF = MeasuredFont.getFont(0, 0);
			if (minH > tmpF.lineHeight && label != null && tmpF.stringWidth(label) < minW) {
				this.font = tmpF;
				return;
			}
		}

		this.font = MeasuredFont.getFont(0, 8);
	}

	public void draw(Graphics g, boolean shiftUp, boolean capsUp, boolean leftEdge, boolean rightEdge) {
		// Draw only if visible
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipH = g.getClipHeight();
		int clipW = g.getClipWidth();

		// Skips keys whose rectangle misses the current clip; because the tests use >= and <=, a
		// key whose edge only touches the clip is still drawn.
		if (!(x + width >= clipX && x <= clipX + clipW && y + height >= clipY && y <= clipY + clipH)) {
			return;
		}

		// Restrict drawing to the key area
		g.clipRect(x, y, width, height);

		// Draw the background

		int bgx = leftEdge ? x : x - (height >> 2);
		int bgw = (leftEdge || rightEdge) ? width + (height >> 2) : width + (height >> 1);

		// Uses the special flag that belongs to the current shift state.
		boolean special = (this.special && !shiftUp) || (shiftedSpecial && shiftUp);

		GradientPaint grad1 = special
				? (pressed ? StyleDefaults.pressedSpecialKeyGradientTop : StyleDefaults.specialKeyGradientTop)
				: (pressed ? StyleDefaults.pressedKeyGradient : StyleDefaults.keyGradient);
		GradientPaint grad2 = special
				? (pressed ? StyleDefaults.pressedSpecialKeyGradientBottom : StyleDefaults.specialKeyGradientBottom)
				: (pressed ? StyleDefaults.pressedKeyGradient : StyleDefaults.keyGradient);

		// Two rounded halves paint the top and bottom colours, then the gradient strip covers the
		// middle, from height/4 to 3*height/4.
		g.setColor(grad1.colorTop);
		g.fillRoundRect(bgx, y, bgw, height >> 1, height >> 1, height >> 1);
		g.setColor(grad2.colorBottom);
		g.fillRoundRect(bgx, y + (height >> 1), bgw, height >> 1, height >> 1, height >> 1);

		if (special) {
			// Split the gradient area between both gradients
			int midY = 153 * height >> 9;
			grad1.fillGradient(g, bgx, y + (height >> 2), bgw, midY);
			grad2.fillGradient(g, bgx, y + (height >> 2) + midY, bgw, (height >> 1) - midY);
		} else {
			grad1.fillGradient(g, bgx, y + (height >> 2), bgw, height >> 1);
		}

		// Draw the label, or the icon when there is no label
		g.setColor(pressed ? StyleDefaults.pressedKeyLabelColor : StyleDefaults.keyLabelColor);
		if (label != null) {
			// The space symbol is drawn only when both key codes are the space character; any
			// other key centres the label for the shift state, one pixel below the middle.
			if (shiftKeyCode == keyCode && keyCode == ' ') {
				// Draw a space bar symbol

				// Dimensions
				int spWidth = width >> 2;
				int spHeight = spWidth >> 2;
				int spLeftX = x + ((width - spWidth) >> 1);
				int spRightX = spLeftX + spWidth;

				// The baseline is just beneath the text base line
				int spY = y + ((height + this.font.baseline) >> 1) + 1;

				g.drawLine(spLeftX, spY, spRightX, spY);
				g.drawLine(spLeftX, spY, spLeftX, spY - spHeight);
				g.drawLine(spRightX, spY, spRightX, spY - spHeight);
			} else {
				this.font.drawString(g, getLabel(shiftUp), (x + (width >> 1)), (y + (height >> 1) + 1), Graphics.HCENTER
						| Graphics.VCENTER);
			}
		} else if (this.icon != null) {
			// Reached only when label is null; the icon is centred the same way as the label.
			g.drawImage(this.icon, (x + (width >> 1)), (y + (height >> 1) + 1), Graphics.HCENTER | Graphics.VCENTER);
		}

		// Restores the clip captured on entry, so drawing after this key is not confined to its
		// rectangle.
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public String toString() {
		return label + " [" + x + ", " + y + ", " + width + ", " + height + "] pressed: " + pressed;
	}

	/**
	 * Inclusive on all four edges, so a point on x + width matches this key and also any key whose
	 * left edge starts there.
	 */
	public boolean contains(int touchX, int touchY) {
		if (touchX >= x && touchX <= x + width && touchY >= y && touchY <= y + height) {
			return true;
		}
		return false;
	}
}
