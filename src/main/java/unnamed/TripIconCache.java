/*
 * Caches the trip icon image for the current trip type and its gray and halved flags. It reloads
 * and converts the image only when one of these changed since the last build.
 */
package unnamed;

import javax.microedition.lcdui.Image;

class TripIconCache {
    byte defaultType;
    int grayBit;
    int halvedBit;
    int flags;
    int lastFlags;
    int lastType;
    int type;
    Image image;
    private final MapLayer owner;

    public TripIconCache(MapLayer owner) {
        this.owner = owner;
        defaultType = -1;
        grayBit = 1;
        halvedBit = 2;
        lastFlags = 0;
        type = typeToIcon(defaultType);
        lastType = type;
        // Flags start at 0, matching lastFlags, so a first plain call reuses this image.
        image = owner.getUi().getImage(type);
    }

    private void setGray(boolean gray) {
        if (gray)
            flags |= grayBit;
        else
            flags &= ~grayBit;
    }

    private void setHalved(boolean halved) {
        if (halved)
            flags |= halvedBit;
        else
            flags &= ~halvedBit;
    }

    public synchronized Image getImage(boolean halved, boolean gray) {
        setGray(gray);
        setHalved(halved);

        // Grayscale is applied before halving, and both are applied to a freshly loaded image, so
        // effects never pile up.
        if (isDirty()) {
            image = owner.getUi().getImage(type);
            if ((grayBit & flags) != 0)
                image = ImageFactory.toGrayscale(image);
            if ((halvedBit & flags) != 0)
                image = ImageFactory.scaleHalf(image, true);
                lastFlags = flags;
                lastType = type;
            }

        return image;
    }

    private boolean isDirty() { return lastFlags != flags || lastType != type; }

    private int typeToIcon(byte generalTripType) {
        switch (generalTripType) {
            // Types 2, 3 and 4 map to 43, 42 and 41. Every other type, including the default -1,
            // maps to 40.
            case 2: return 43;
            case 3: return 42;
            case 4: return 41;
            default: return 40;
        }
    }

    public void setType(Byte generalTripType) {
        // Null falls back to the default type. The new icon appears on the next getImage call.
        type = typeToIcon(generalTripType == null ? defaultType : generalTripType);
    }
}
