/*
 * Loads PNG images from the resource path by integer key and caches them, together with copies
 * made using a transform code accepted by Image.createImage and Graphics.drawRegion. Each key from
 * 0 to 145 has a small array of entries, one per transform. That array starts with the
 * untransformed entry and grows on demand, and every transformed image is built from that base
 * entry. The public lookup and drawing methods synchronize on the cache.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCache {
    private final boolean permanent;

    private final boolean cacheTransformedImages;

    private ImageCacheEntry[][] cache;

    public ImageCache(boolean permanent,
                      boolean cacheTransformedImages) {
        this.permanent = permanent;
        this.cacheTransformedImages = cacheTransformedImages;

        // Keys index this array directly, so a key outside 0..145 throws
        // ArrayIndexOutOfBoundsException.
        cache = new ImageCacheEntry[146][];

        for (int i = 0; i < cache.length; i++) {
            cache[i] = new ImageCacheEntry[]{new ImageCacheEntry(this, i, 0)};
        }
    }

    /**
     * Transform 0 reads /res/gfx/<key>.png and throws RuntimeException if it is missing or
     * unreadable. Any other transform copies the base image through Image.createImage with that
     * transform, so key 7 with any nonzero transform is derived from entry (7, 0).
     */
    private Image loadImage(int key, int transform) {
        if (transform == 0) {

            String name = "/res/gfx/" + key + ".png";

            InputStream in = getClass().getResourceAsStream(name);

            if (in == null) {
                throw new RuntimeException("RES: " + name);
            }

            try {
                return Image.createImage(in);

            } catch (IOException e) {
                throw new RuntimeException(e.toString());

            } finally {
                // The stream is closed on every path, including when decoding throws.
                DataStreams.closeInputQuietly(in);
            }

        } else {
            Image source = baseImage(key);
            return Image.createImage(source, 0, 0,
                    source.getWidth(), source.getHeight(),
                    transform);
        }
    }

    /**
     * Searches the key's entries in a linear pass. On a miss it replaces the array with one a
     * single element longer and puts the new entry at the end, so a key drawn with transform 0 and
     * two other transforms holds three entries.
     */
    private ImageCacheEntry entryFor(int key, int transform) {
        ImageCacheEntry[] transformed = cache[key];
        int count = transformed.length;
        for (int i = 0; i < count; i++) {
            ImageCacheEntry entry = transformed[i];
            if (entry.transform == transform) {
                return entry;
            }
        }

        ImageCacheEntry result = new ImageCacheEntry(this, key, transform);
        ImageCacheEntry[] newArray = new ImageCacheEntry[count + 1];
        newArray[count] = result;
        System.arraycopy(transformed, 0, newArray, 0, count);
        cache[key] = newArray;
        return result;
    }

    private Image baseImage(int key) {
        return entryFor(key, 0).getImage();
    }

    public synchronized Image getImage(int key) {
        return baseImage(key);
    }

    public synchronized void draw(
            Graphics g,
            int key,
            int transform,
            int x,
            int y,
            int anchor) {
        // When transformed copies are not cached, the base image is drawn with the transform
        // applied at draw time, so no entry is added for this transform.
        if (transform != 0 && !cacheTransformedImages) {
            Image image = baseImage(key);
            g.drawRegion(
                    image,
                    0,
                    0,
                    image.getWidth(),
                    image.getHeight(),
                    transform,
                    x,
                    y,
                    anchor);
        } else {
            g.drawImage(entryFor(key, transform).getImage(),
                    x,
                    y,
                    anchor);
        }
    }

    public synchronized void drawScaled(
            Graphics g,
            int key,
            int transform,
            int x,
            int y,
            int anchor) {

        // A half-scale copy is made on every call through ImageFactory.scaleHalf; only unscaled
        // images are cached.
        if (transform != 0 && !cacheTransformedImages) {
            Image image = ImageFactory.scaleHalf(
                    baseImage(key), true);

            g.drawRegion(
                    image,
                    0,
                    0,
                    image.getWidth(),
                    image.getHeight(),
                    transform,
                    x,
                    y,
                    anchor);

        } else {
            g.drawImage(ImageFactory.scaleHalf(
                    entryFor(key, transform).getImage(), true),
                    x,
                    y,
                    anchor);
        }
    }

    // Package-level access used by ImageCacheEntry.
    static Image loadImageOf(ImageCache imageCache, int key, int transform) {
        return imageCache.loadImage(key, transform);
    }

    static boolean isPermanent(ImageCache imageCache) {
        return imageCache.permanent;
    }

}
