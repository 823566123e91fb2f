/*
 * Caches 17 fonts, each described by a FontDescriptor that names a settings key, a default size, a
 * face and a style. reloadFonts reads each size from the SettingsStore, rebuilds the fonts, and
 * then notifies the registered listener so users can pick up the change. getFont hands out cached
 * fonts by slot number. Reloading and lookup share the instance lock, while the listener is
 * volatile and read once per notification.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class FontCache {

	private final Font[] fonts;
	private final SettingsStore registry;
	private final FontDescriptor[] specs;
	private volatile FontChangeListener listener;

	public FontCache(SettingsStore registry) {
		this.registry = registry;

		this.fonts = new Font[17];
		this.specs = new FontDescriptor[this.fonts.length];
		// Slot indexes are the numbers callers pass to getFont. Several slots share a settings key
		// and differ only in their other arguments.
		this.specs[0] = new FontDescriptor(this, "map.odometer.font.size", 64, 1, 1);
		this.specs[2] = new FontDescriptor(this, "map.streetbar.font.size", 64, 0, 1);
		this.specs[1] = new FontDescriptor(this, "map.street.label.font.size", 64, 1, 0);
		this.specs[4] = new FontDescriptor(this, "map.poi.font.size", 64, 1, 0);
		this.specs[3] = new FontDescriptor(this, "map.street.label.font.size", 64, 1, 0);
		this.specs[5] = new FontDescriptor(this, "map.highlighted.poi.font.size", 64, 1, 1);
		this.specs[6] = new FontDescriptor(this, "map.distance.font.size", 64, 1, 1);

		this.specs[7] = new FontDescriptor(this, "list.dialog.font.size", 0, 1, 2);
		this.specs[8] = new FontDescriptor(this, "list.dialog.font.size", 0, 0, 2);
		this.specs[9] = new FontDescriptor(this, "list.dialog.font.size", 0, 2, 2);
		this.specs[10] = new FontDescriptor(this, "list.dialog.font.size", 0, 1, 2);
		this.specs[11] = new FontDescriptor(this, "list.dialog.font.size", 0, 4, 2);
		this.specs[12] = new FontDescriptor(this, "list.dialog.small.font.size", 0, 0, 0);
		this.specs[13] = new FontDescriptor(this, "list.dialog.small.font.size", 0, 2, 0);
		this.specs[14] = new FontDescriptor(this, "list.dialog.small.font.size", 0, 1, 0);
		this.specs[15] = new FontDescriptor(this, "list.dialog.small.font.size", 0, 4, 0);
		this.specs[16] = new FontDescriptor(this, "canvas.text.font.size", 0, 0, 1);
		reloadFonts();
	}

	public synchronized void reloadFonts() {
		for (int i = 0; i < fonts.length; i++) {
			int size = (int) registry.getLong(specs[i].registryKey, specs[i].defaultSize);
			// Stored sizes 0, 1 and 2 select small, medium and large. Any other value, including
			// the default 64 used by the map slots, leaves the slot unchanged, which on first load
			// means null.
			switch(size) {
			case 0:
				fonts[i] = Font.getFont(specs[i].fontFace, specs[i].fontStyle, Font.SIZE_SMALL);
				break;
			case 1:
				fonts[i] = Font.getFont(specs[i].fontFace, specs[i].fontStyle, Font.SIZE_MEDIUM);
				break;
			case 2:
				fonts[i] = Font.getFont(specs[i].fontFace, specs[i].fontStyle, Font.SIZE_LARGE);
				break;
			}
		}
		notifyListener();
	}

	public synchronized Font getFont(int font) {
		// Rejects a slot that is out of range or has never been given a font.
		if (fonts.length <= font || fonts[font] == null) {
			throw new IllegalArgumentException();
		}
		return fonts[font];
	}

	private void notifyListener() {
		// Reading the volatile field once keeps the null check and the call on the same listener.
		FontChangeListener current = listener;
		if (current != null) {
			current.refresh();
		}
	}

	public void setListener(FontChangeListener listener) {
		this.listener = listener;
	}
}
