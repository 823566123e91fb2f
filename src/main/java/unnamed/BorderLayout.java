/*
 * Arranges child widgets in a rectangle, with one strip along each edge and the remaining space in
 * the center. A Transformer maps each child to one of the five region keys. layout and measure
 * both first build a key-to-child table from those keys. layout then cuts the north, south, east
 * and west strips from a shrinking working rectangle and gives what is left to the center, while
 * measure adds up the sizes that the visible children report.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Border layout manager for widgets
 * 
 */
public class BorderLayout implements RouteListener
{
	/** can have only one Central item **/
	public static final Object CENTER = new Object();
	/** can have only one Top item **/
	public static final Object NORTH = new Object();
	/** can have only one Bottom item **/
	public static final Object SOUTH = new Object();
	/** can have only one item for this side **/
	public static final Object WEST = new Object();
	/** can have only one item for this side **/
	public static final Object EAST = new Object();

	/**
	 * Extra space left after the east and west strips, while vGap does the same after the north
	 * and south strips.
	 */
	private int hGap;
	private int vGap;

	/**
	 * Clears out first so that only this call's children are in it; a later child with the same
	 * key replaces an earlier one, and a child mapped to null is left out.
	 */
	private void mapChildren(final Transformer layoutParam, final Widget[] children, final Hashtable out)
	{
		out.clear();
		for (int i = 0; i < children.length; i++)
		{
			final Widget child = children[i];
			final Object l = layoutParam.transform(child);

			if ((l != null))
			{
				out.put(l, child);
			}
		}
	}

	public void layout(final Transformer layoutParam, final Widget[] children, final Rect area)
	{
		final Size size = new Size();
		final Hashtable map = new Hashtable(7);
		mapChildren(layoutParam, children, map);
		// Working copy, so area itself is not changed; each edge step below shrinks it.
		final Rect rect = new Rect(area);

		Widget child = null;

		if ((child = (Widget) map.get(NORTH)) != null)
		{
			child.measure(size);

			final Rect copy = new Rect(rect);
			copy.setHeight(size.getHeight());
			child.layout(copy);
			// An invisible child is still laid out but takes no space. Example: height 100, north
			// height 20, vGap 5 moves rect.y by 25 and leaves a height of 75.
			if (child.isVisible())
			{
				final int delta = size.getHeight() + vGap;
				rect.y += delta;
				rect.setHeight(rect.getHeight() - delta);
			}
		}

		if ((child = (Widget) map.get(SOUTH)) != null)
		{
			child.measure(size);

			final Rect copy = new Rect(rect);
			// Aligns the child to the bottom: with y 25, height 75 and a south height of 10,
			// copy.y becomes 90.
			copy.y += copy.getHeight() - size.getHeight();
			copy.setHeight(size.getHeight());
			child.layout(copy);
			if (child.isVisible())
			{
				rect.setHeight(rect.getHeight() - (size.getHeight() + vGap));
			}
		}

		// East and west come after north and south, so they span only the height left between
		// those two strips.
		if ((child = (Widget) map.get(EAST)) != null)
		{
			child.measure(size);

			final Rect copy = new Rect(rect);
			copy.x += copy.getWidth() - size.getWidth();
			copy.setWidth(size.getWidth());
			child.layout(copy);
			if (child.isVisible())
			{
				rect.setWidth(rect.getWidth() - (size.getWidth() + hGap));
			}
		}

		if ((child = (Widget) map.get(WEST)) != null)
		{
			child.measure(size);

			final Rect copy = new Rect(rect);
			copy.setWidth(size.getWidth());
			child.layout(copy);
			if (child.isVisible())
			{
				final int delta = size.getWidth() + hGap;
				rect.x += delta;
				rect.setWidth(rect.getWidth() - delta);
			}
		}

		if ((child = (Widget) map.get(CENTER)) != null)
		{
			child.layout(rect);
		}
	}

	private Widget getVisibleChild(final Hashtable map, final Object key)
	{
		final Widget view = (Widget) map.get(key);

		// A missing child and an invisible child are treated alike, so measure skips both.
		return view == null || !view.isVisible() ? null : view;
	}

	public void measure(final Transformer layoutParam, final Widget[] children, final Size out)
	{
		final Size size = new Size();
		final Hashtable map = new Hashtable(7);
		mapChildren(layoutParam, children, map);

		out.set(0, 0);
		Widget view = null;

		if ((view = getVisibleChild(map, WEST)) != null)
		{
			view.measure(size);
			// Side and center widths add up and the height is the tallest of them; north and south
			// then add their heights. Example with zero gaps: west 30x40, center 50x60, north
			// 100x20 gives 100x80.
			out.setWidth(out.getWidth() + size.getWidth() + hGap);
			out.setHeight(Math.max(size.getHeight(), out.getHeight()));
		}
		if ((view = getVisibleChild(map, EAST)) != null)
		{
			view.measure(size);
			out.setWidth(out.getWidth() + size.getWidth() + hGap);
			out.setHeight(Math.max(size.getHeight(), out.getHeight()));
		}
		if ((view = getVisibleChild(map, CENTER)) != null)
		{
			view.measure(size);
			out.setWidth(out.getWidth() + size.getWidth());
			out.setHeight(Math.max(size.getHeight(), out.getHeight()));
		}
		if ((view = getVisibleChild(map, NORTH)) != null)
		{
			view.measure(size);
			out.setWidth(Math.max(size.getWidth(), out.getWidth()));
			out.setHeight(out.getHeight() + size.getHeight() + vGap);
		}
		if ((view = getVisibleChild(map, SOUTH)) != null)
		{
			view.measure(size);
			out.setWidth(Math.max(size.getWidth(), out.getWidth()));
			out.setHeight(out.getHeight() + size.getHeight() + vGap);
		}
	}
}
