package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import javax.microedition.lcdui.Image;

class ImageCacheEntry {
    private Reference softRef;
    private Image image;
    private final int key;
    final int transform;
    private final ImageCache owner;

    ImageCacheEntry(ImageCache owner, int key, int transform) {
        this.owner = owner;
        this.key = key;
        this.transform = transform;
    }

    Image getImage() {
        if (image != null) {
            return image;
        }

        if (softRef != null) {
            image = (Image) softRef.get();
        }

        if (image == null) {
            // The image is loaded again when the weak reference has been cleared or was never set.
            softRef = new WeakReference(image = ImageCache.loadImageOf(owner, key, transform));
        }

        final Image result = image;

        // Only a permanent cache keeps a strong reference. Otherwise only the weak reference
        // stays, and the image may be collected between calls.
        if (!ImageCache.isPermanent(owner)) {
            image = null;
        }

        return result;
    }
}
