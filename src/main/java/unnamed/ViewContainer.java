/*
 * Composite widget holding an ordered array of children. Painting runs from first to last, so
 * later children draw on top. Hit tests and key presses go from last to first, so the topmost
 * child answers first. Layout and measuring go to a RouteListener if one is set. Otherwise every
 * child gets the full bounds and the sizes are summed. Each child's layout parameter is kept in a
 * Hashtable and returned by transform, and repaint requests are forwarded to the attached
 * listener.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ViewContainer implements Transformer, PaintListener {

	private Widget[] children = new Widget[0];

	private PaintListener listener;

	private RouteListener layoutManager;

	private final Hashtable layoutParams = new Hashtable();

	protected final Rect rect = new Rect();

	public int childCount() {
		return children.length;
	}

	public void add(Widget view, Object layoutParam) {
		insertView(view, childCount(), layoutParam);
	}

	/**
	 * index must be 0 to childCount or the array copy throws. The array and attach are updated
	 * before the Hashtable put, which rejects a null layoutParam after the view is already added.
	 * Adding the same view twice stores it twice, with only the last parameter kept.
	 */
	public void
	insertView(Widget view, int index, Object layoutParam) {
		if (view == null) {
			throw new NullPointerException();
		}

		final Widget[] newArray = new Widget[children.length + 1];
		newArray[index] = view;
		System.arraycopy(children, 0, newArray, 0, index);
		System.arraycopy(children, index, newArray, index + 1, children.length
				- index);

		children = newArray;

		view.attach(this);

		layoutParams.put(view, layoutParam);
	}

	public void attach(PaintListener listener) {
		this.listener = listener;
	}

	public void
	paintRegion(Widget source, int x, int y, int width, int height) {
		// Read once into a local, so the null check and the call use the same listener even if
		// attach runs concurrently.
		final PaintListener listener = this.listener;
		if (listener != null) {
			listener.paintRegion(source, x, y, width, height);
		}
	}

	public void paint(Widget source) {
		final PaintListener listener = this.listener;
		if (listener != null) {
			listener.paint(source);
		}
	}

	public final void paint(Graphics graphics) {
		final int clipX = graphics.getClipX();
		final int clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();

		for (int i = 0; i < children.length; i++) {
			final Widget childView = children[i];
			if (childView.isVisible()) {
				childView.paint(graphics);
			}
			// The clip is restored after each child, because a child may narrow it.
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	public final Widget at(int x, int y) {
		for (int i = children.length - 1; i >= 0; --i) {
			final Widget hit = children[i].at(x, y);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	public ListItemListener getHandler() {
		return null;
	}

	public final boolean handleKey(int keyCode) {
		for (int i = children.length - 1; i >= 0; --i) {
			if (children[i].handleKey(keyCode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if any child is visible; false for an empty container.
	 */
	public boolean isVisible() {
		for (int i = 0; i < children.length; i++) {
			if (children[i].isVisible()) {
				return true;
			}
		}
		return false;
	}

	public void layout(Rect bounds) {
		RouteListener manager = layoutManager;
		if (manager != null) {
			manager.layout(this, children, bounds);
		} else {
			for (int i = 0; i < children.length; i++) {
				children[i].layout(bounds);
			}
		}
	}

	public Object transform(Widget view) {
		return layoutParams.get(view);
	}

	public void setLayout(RouteListener manager) {
		layoutManager = manager;
	}

	public void measure(Size out) {
		final RouteListener manager = layoutManager;
		if (manager != null) {
			manager.measure(this, children, out);
		} else {
			// Without a manager, sizes are summed via Size.add, starting from zero.
			final Size childSize = new Size();
			out.set(0, 0);
			for (int i = 0; i < children.length; i++) {
				children[i].measure(childSize);
				out.add(childSize);
			}
		}
	}
}
