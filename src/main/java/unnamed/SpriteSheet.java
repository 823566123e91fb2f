/*
 * Holds four icon sets and a table that maps external ids to icon indices, all loaded from a
 * property bag under one prefix. draw and getSprite choose one of the four sets from the low two
 * bits of flags. Both draw nothing, or return null, until load has filled the id table, and clear
 * returns the sheet to that state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class SpriteSheet {
	private int[] ids;
	private int[] maps;
	private final IconSet[] sets;
	private final IconCache owner;

	SpriteSheet(IconCache owner) {
		this.owner = owner;
		// Set order follows the suffixes in load: 0 plain, 1 ".night", 2 ".3d", 3 ".3d.night".
		sets = new IconSet[4];
		for (int i = 0; i < sets.length; i++)
			sets[i] = new IconSet(owner, null);
	}

	void clear() {
		ids = null;
		maps = null;
		for (int i = 0; i < sets.length; i++) {
			sets[i].clear();
		}
	}

	/**
	 * Loads the four sprite sets and the id mapping for the given prefix.
	 */
	void load(PropertyBag source, String prefix) {
		sets[0].load(source, prefix, "");
		sets[1].load(source, prefix, ".night");
		sets[2].load(source, prefix, ".3d");
		sets[3].load(source, prefix, ".3d.night");
		ids = source.getIntArray(prefix + "ids");
		maps = source.getIntArray(prefix + "map");
	}
	
	/**
	 * Linear search through the id table; -1 when the id is absent or nothing is loaded.
	 */
	int mapIndex(int id) {
		if (ids != null)
			for (int i = 0; i < ids.length; i++)
				if (ids[i] == id)
					return maps[i];
		return -1;
	}

	/**
	 * Flag bits: 3 picks the set, 4 adds the selection overlay on top, 8 the highlight underneath,
	 * 0x10 an offset copy drawn first, 0x20 small drawing, 0x40 anchoring at the hot point.
	 */
	void draw(Graphics g, int x, int y, int index, int flags) {
		if (ids != null) {
			final boolean drawSmall = (flags & 0x20) != 0;
			final boolean hotPoint = (flags & 0x40) != 0;
			IconSet set = sets[flags & 3];
			Icon baseImage = set.icons[index];
			if (hotPoint) {
				short hotPointX = baseImage.getHotPointX();
				short hotPointY = baseImage.getHotPointY();
				// Small icons are drawn at half size, so a hot point of (10,7) becomes (5,3).
				if (drawSmall) {
					hotPointX >>= 1;
					hotPointY >>= 1;
				}
				x -= hotPointX;
				y -= hotPointY;
			}
			if ((flags & 8) != 0)
				IconCache.drawIcons(owner, g, x, y, set.highlight, drawSmall);
			if ((flags & 0x10) != 0) {
				// The extra copy is shifted right and up by a tenth of the icon's size; a 40x30
				// icon moves by (4,-3).
				int xOffset = baseImage.getWidth() / 10;
				int yOffset = baseImage.getHeight() / 10;
				IconCache.drawIcons(owner, g, x + xOffset, y - yOffset, baseImage, drawSmall);
			}
			IconCache.drawIcons(owner, g, x, y, baseImage, drawSmall);
			if ((flags & 4) != 0)
				IconCache.drawIcons(owner, g, x, y, set.selection, drawSmall);
		}
	}

	Icon getSprite(int index, int flags) {
		if (ids != null)
			return sets[flags & 3].icons[index];
		else
			return null;
	}
}
