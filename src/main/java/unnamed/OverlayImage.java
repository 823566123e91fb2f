/*
 * Paints an optional image with an optional nested OverlayImage on top. The overlay goes either at
 * the same top-left corner or centered in the combined area. Each size is the larger of the image
 * and the overlay, with a null image counting as zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OverlayImage implements Paintable {
	private final Image image;
	private final OverlayImage overlay;
	private final boolean paintOverlayInCenter;

	public OverlayImage(Image image) {
		this(image, null);
	}

	public OverlayImage(Image image, OverlayImage overlay) {
		this(image, overlay, false);
	}

	public OverlayImage(Image image, OverlayImage overlay, boolean paintOverlayInCenter) {
		this.image = image;
		this.overlay = overlay;
		this.paintOverlayInCenter = paintOverlayInCenter;
	}

	protected final int widthWithOverlay(int width) {
		return overlay!=null ? Math.max(width, overlay.getWidth()) : width;
	}

	protected final int heightWithOverlay(int height) {
		return overlay!=null ? Math.max(height, overlay.getHeight()) : height;
	}

	public int getWidth() {
		return widthWithOverlay(image != null ? image.getWidth() : 0);
	}

	public int getHeight() {
		return heightWithOverlay(image != null ? image.getHeight() : 0);
	}

	public final void paint(Graphics g, int x, int y) {
		paintImage(g, x, y);
		if(overlay!=null) {
			// With a combined width of 32 and an overlay 16 wide, the overlay starts at x+8.
			if(paintOverlayInCenter) overlay.paint(g, x+getWidth()/2-overlay.getWidth()/2, y+getHeight()/2-overlay.getHeight()/2);
			else overlay.paint(g, x, y);
		}
	}

	protected void paintImage(Graphics g, int x, int y) {
		// In MIDP, anchor 0 is treated as top-left. Subclasses can override this method, while
		// paint itself stays final.
		if(image != null) g.drawImage(image, x, y, 0);
	}
}
