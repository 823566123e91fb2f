/*
 * When a form item changes, looks it up in the shared table and opens the mapped entry. Items with
 * no mapping are ignored.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

class ItemPropertyListener implements ItemStateListener {
	private final UiController screen;
	private final Hashtable properties;
	
	ItemPropertyListener(UiController parent, Hashtable o)
	{
		screen = parent;
		properties = o;
	}
	
	public void itemStateChanged(Item item) {
		FormItem fi = (FormItem) properties.get(item);
		if (fi != null)
			fi.open();
	}
}
