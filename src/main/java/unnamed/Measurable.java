/*
 * Supplies a width, a viewport height and a spacing chosen by an integer selector.
 */
package unnamed;

public interface Measurable
{
	public int getWidth();

	public int getViewportHeight();

	public int getSpacing(final int which);

}
