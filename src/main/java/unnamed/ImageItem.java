/*
 * An overlay item sized at half of cached image 137, rounded up, that paints by asking its owning
 * UiController to draw the selected icon for its gid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ImageItem extends OverlayImage {
    private final int gid;
    private final UiController owner;

    public ImageItem(UiController owner, int gid) {
        super(null);
        this.owner = owner;
        this.gid = gid;
    }

    public int getWidth() {
        // Adding 1 before halving rounds up: a width of 15 gives 8, a width of 16 gives 8.
        return (UiController.peekImageCache(owner).getImage(137).getWidth() + 1) / 2;
    }

    public int getHeight() {
        return (UiController.peekImageCache(owner).getImage(137).getHeight() + 1) / 2;
    }

    public void paintImage(Graphics g, int x, int y) {
        owner.drawIconSelected(g, gid, x, y);
    }
}
