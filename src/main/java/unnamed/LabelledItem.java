/*
 * Base for a drawable item with two labels, a theme from AbsFactory, a hidden flag and a min/max
 * range that subclasses set. isAtMost and isAtLeast test a value against these inclusive bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class LabelledItem {
	protected final UiController owner;
	protected final String[] labels;
	protected final AbstractTheme ticker;
	protected boolean hidden;
	protected int max;
	protected int min;

	public LabelledItem(UiController ui, String left, String right) {
		owner = ui;
		// Both labels must be non-null, since trim() is called on each.
		labels = new String[]{ left.trim(), right.trim() };
		ticker = AbsFactory.createInstance();
	}

	public void setHidden(boolean b) {
		hidden = b;
	}

	public boolean isAtMost(int x) {
		return x <= max;
	}

	public boolean isAtLeast(int x) {
		return x >= min;
	}

	public int getMax() {
		return max;
	}

	public abstract void paint(Graphics g, int offset, int w);

	public abstract int getPreferredHeight();
}
