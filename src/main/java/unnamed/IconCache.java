/*
 * Holds icon images and sprite tables read from a PropertyBag. images keeps the undecoded sources
 * and loadedIcons their decoded forms. One SpriteSheet per prefix handles id mapping, drawing and
 * sprite lookup for its subtype. load must succeed before icons are drawn, because images and
 * loadedIcons are null until then.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class IconCache {
    /**
     * The index into this array is the subtype argument of findId, draw and getSprite. Each
     * SpriteSheet is loaded with the prefix at its own index.
     */
    private static final String[] prefixes = {"", "pt.", "poiMarker.", "listGroups.", "speed.limit."};
    private CimgHeader[] images;
    private final SpriteSheet[] subCaches;
    private CachedImage[] loadedIcons;
    private Integer hash;

    public IconCache() {
        int n = prefixes.length;
        this.subCaches = new SpriteSheet[n];
        for (int i = 0; i < n; i++) {
            this.subCaches[i] = new SpriteSheet(this);
        }
    }

    public synchronized void clearCache() {
        this.loadedIcons = null;
        this.images = null;
        for (int i = 0; i < this.subCaches.length; i++) {
            this.subCaches[i].clear();
        }
    }

    public synchronized boolean load(PropertyBag source) {
        // An empty bag leaves the current contents untouched and returns false.
        if (source.isEmpty()) {
            return false;
        }
        clearCache();
        ResourceLoader[] objects = source.getObjectArray("images");
        CimgHeader[] sources = new CimgHeader[objects.length];
        // Copying into a CimgHeader array throws ArrayStoreException if any element is a different
        // ResourceLoader type.
        System.arraycopy(objects, 0, sources, 0, sources.length);
        this.images = sources;
        for (int i = 0; i < this.subCaches.length; i++) {
            this.subCaches[i].load(source, prefixes[i]);
        }
        this.hash = source.getInteger("hash");
        // One decode slot per source, filled lazily by loadIcon.
        this.loadedIcons = new CachedImage[this.images.length];
        return true;
    }

    public synchronized int findId(int subtype, int id) {
        return this.subCaches[subtype].mapIndex(id);
    }

    public int findId(int subcategoryId) {
        return findId(0, subcategoryId);
    }

    // Decodes an icon on first use and drops its source data afterwards.
    private CachedImage loadIcon(int index) {
        if (this.loadedIcons[index] == null) {
            this.loadedIcons[index] = new CachedImage(this, this.images[index]);
            this.images[index] = null;
        }
        return this.loadedIcons[index];
    }

    /**
     * Draws each image of the icon in turn. In small mode both the image and its offsets are
     * halved; for example, offset 10,7 becomes 5,3.
     */
    private void drawIcons(Graphics g, int x, int y, Icon img, boolean drawSmall) {
        int size = img.size();
        for (int i = 0; i < size; i++) {
            CachedImage icon = loadIcon(img.get(i));
            short anchorX = icon.getFirstShort();
            short anchorY = icon.getSecondShort();
            if (drawSmall) {
                anchorX = (short) (anchorX >> 1);
                anchorY = (short) (anchorY >> 1);
            }
            g.drawImage(drawSmall ? icon.getScaledImage() : icon.getImage(), x + anchorX, y + anchorY, 20);
        }
    }

    public synchronized void draw(Graphics g, int x, int y, int subtype, int index, int flags) {
        this.subCaches[subtype].draw(g, x, y, index, flags);
    }

    public synchronized Icon getSprite(int subtype, int index, int flags) {
        return this.subCaches[subtype].getSprite(index, flags);
    }

    public synchronized Integer getHash() {
        return this.hash;
    }

    /**
     * Gives package code a way to call the private drawIcons. Unlike the synchronized public
     * methods, it takes no lock.
     */
    static void drawIcons(IconCache cache, Graphics g, int x, int y, Icon img, boolean drawSmall) {
        cache.drawIcons(g, x, y, img, drawSmall);
    }
}
