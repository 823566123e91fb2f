/*
 * Wraps one cached image record. The constructor reads the record through the superclass and keeps
 * the result as an Image, which `decode` builds from the full byte buffer. A half-size copy is
 * produced only when first requested.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

class CachedImage extends CachedBytesReader {
	private final IconCache owner;
	private final Image image;
	private Image scaledImage;

	public CachedImage(IconCache ic, CimgHeader rs) {
		super(rs);
		this.owner = ic;
		image = (Image) read(); 
	}

	protected Object decode(byte[] buffer) {
		return Image.createImage(buffer, 0, buffer.length);
	}

	public Image getImage() {
		return image;
	}
	
	public Image getScaledImage() {
		// Scales on the first call only. Later calls return the same cached instance.
		if (scaledImage == null)
			scaledImage = ImageFactory.scaleHalf(image, true);
		return scaledImage;
	}
}
