/*
 * Mutable rectangle made of a public x and y plus a privately owned Size for width and height.
 * Copies and equality go through that Size, so two rectangles never share one.
 */
package unnamed;

public final class Rect {
	public int x;
	public int y;
	private final Size size;

	public Rect() {
		size = new Size();
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.size = new Size(width, height);
	}
	
	/**
	 * Creates its own Size first, then copies values, so later changes to other do not affect this
	 * rectangle.
	 */
	public Rect(Rect other) {
		this();
		this.copyFrom(other);
	}

	public void copyFrom(Rect other) {
		x = other.x;
		y = other.y;
		size.copyFrom(other.size);
	}

	public int getWidth() {
		return size.getWidth();
	}

	public void setWidth(int width) {
		size.setWidth(width);
	}

	public int getHeight() {
		return size.getHeight();
	}

	public void setHeight(int height) {
		size.setHeight(height);
	}

	public boolean isEmpty() {
		return size.isEmpty();
	}

	/**
	 * @param x The point x going to be checked
	 * @param y The point y going to be checked
	 */
	public boolean contains(final int x, final int y) {
		// The edges are half-open: with x=10 and width=5, x values 10 to 14 are inside and 15 is
		// not. An empty size therefore contains no point.
		return this.x <= x && x < this.x + getWidth() && this.y <= y
				&& y < this.y + getHeight();
	}

	/**
	 * Mixes x, y and the size hash with the usual factor 31, consistent with equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + x;
		result = prime * result + y;
		result = prime * result + size.hashCode();
		return result;
	}

	/**
	 * Equal when the positions match and the sizes are equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof Rect) {
			Rect other = (Rect) obj;
			return this.x == other.x && this.y == other.y
					&& this.size.equals(other.size);
		}
		return false;
	}
}
