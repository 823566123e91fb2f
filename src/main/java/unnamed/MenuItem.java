/*
 * Holds one entry of a PagedIconMenu: icon, description text, value and a second icon.
 * Constructors given an int description resolve it through Messages.get, and those without oi
 * store -1 as the other icon, so every path ends in the five-argument constructor.
 */
package unnamed;

public class MenuItem {
	private final PagedIconMenu owner;
	
	private final int icon;
	
	private final String description;
	
	private final int value;

	private final int otherIcon;
	
	public MenuItem(PagedIconMenu o, int i, int d, int v) {
		this (o, i, Messages.get(d), v);
	}
	
	public MenuItem(PagedIconMenu o, int i, String d, int v) {
		this (o, i, d, v, -1);
	}
	
	public MenuItem(PagedIconMenu o, int i, int d, int v, int oi) {
		this (o, i, Messages.get(d), v, oi);
	}

	public MenuItem(PagedIconMenu o, int i, String d, int v, int oi) {
		owner = o;
		
		icon = i;
		description = d;
		value = v;
		otherIcon = oi;
	}
	
	public int getIcon() {
		return icon;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getValue() {
		return value;
	}

	public int getOtherIcon() {
		return otherIcon;
	}
}
