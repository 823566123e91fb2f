package unnamed;

/**
 * Menu item with two icons.
 */
public class IconedMenuItem extends ListEntry
{
	/**
	 * Creates a menu item with icons.
	 * @param label text label
	 * @param leadingIcon first icon
	 * @param trailingIcon second icon
	 */
	public IconedMenuItem(String label, Paintable leadingIcon, Paintable trailingIcon)
	{
		// Only the label and the two icons are set; every other argument is null, 0 or false.
		super(label, null, leadingIcon, null, null, 0, false, trailingIcon, false);
	}
}
