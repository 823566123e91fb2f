package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Basic {@link Widget}.
 * 
 */
public interface Widget {
	
	/**
	 * Specifies the position and the size of this {@link Widget}.
	 * @param r the {@link Rect} to specify
	 * 
	 * @see Widget#measure(Size)
	 */
	void layout(Rect r);
	
	/**
	 * Asks the {@link Widget} for the size it wants to take.
	 * @param s {@link Size} to measure.
	 * 
	 * @see Widget#layout(Rect)
	 */
	void measure(Size s);
	
	/**
	 * Paints the {@link Widget}.
	 * @param g the {@link Graphics} to paint on.
	 */
	void paint(Graphics g);
	
	/**
	 * Checks if the specified key event is handled by this {@link Widget}.
	 * @param keyCode the key code of the event.
	 * @return true if the key event is handled, else false.
	 */
	boolean handleKey(int keyCode);
	
	/**
	 * Returns the {@link Widget} at the defined position.
	 * @param x the x coordinate. 
	 * @param y the y coordinate.
	 * @return the relative {@link Widget}.
	 */
	Widget at(int x, int y);
	
	/**
	 * Returns the bounds of this {@link Widget}.
	 */
	ListItemListener getHandler();
	
	/**
	 * Declared without javadoc. Implementations report whether this Widget is currently shown.
	 */
	boolean isVisible();
	
	/**
	 * Attaches the {@link PaintListener} to this {@link Widget}.
	 * @param l the {@link PaintListener}
	 */
	void attach(PaintListener l);
}
