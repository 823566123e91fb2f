/*
 * A '^' key whose draw shows it pressed while either its own latched state or the current press is
 * set, then restores the latched state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ShiftKey extends KeyButton {

	public ShiftKey() {
		super("^", 15, true);
	}

	ShiftKey(int size) {
		super("^", 15, size, true);
	}

	public void draw(Graphics g, boolean hovered, boolean pressed, boolean left, boolean right) {
		boolean ts = this.pressed;
		this.pressed |= pressed;
		super.draw(g, hovered, pressed, left, right);
		this.pressed = ts;
	}

}
