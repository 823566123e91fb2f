/*
 * Draws a framed image stretched to any size at least its minimum, nine-patch style. The image
 * carries a one-pixel marker frame: its top row and left column give the stretchable center of
 * each axis, and its bottom row and right column give the content padding. Every public method
 * calls loadImage first, which reads these markers once and caches the slice sizes. drawAnchored
 * turns an anchor point into a top-left corner, then drawNinePatch draws the four corners once,
 * the edges tiled along one axis and the center tiled along both. With mirrored set, a
 * horizontally flipped copy is built and kept, and the column markers are read from the side the
 * flip moved them to.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class NinePatchImage {
    
    /**
     * Key passed to uiResources.getImage; an unmirrored image is fetched again on each call
     * instead of being kept here.
     */
    private final int imageKey;
    private final UiController uiResources;
    
    private int imageWidth;
    private int imageHeight;
    
    /**
     * Sum of the two caps on each axis; drawAnchored refuses smaller sizes.
     */
    private int minWidth;
    private int minHeight;
    
    /**
     * Source slice sizes in pixels, measured inside the marker frame. As computeSlices returns
     * them, the first cap and the center are at least 1, and the last cap may be 0.
     */
    private int leftCap;
    private int centerWidth;
    private int rightCap;
    private int topCap;
    private int centerHeight;
    private int bottomCap;
    
    /**
     * From the bottom and right marker lines: the left and top padding, and the total of both
     * sides on each axis.
     */
    private int paddingLeft;
    private int paddingTop;
    private int horizontalPadding;
    private int verticalPadding;
    private boolean initialized;
    private boolean mirrored;
    private Image mirroredImage;
    
    public NinePatchImage(int imageKey, final UiController aUiResources) {
        this.imageKey = imageKey;
        this.uiResources = aUiResources;
    }
    
    /**
     * Lazily initializes image parameters if needed.
     * 
     * The slice sizes are read from the marker pixels of the 1 pixel wide
     * frame around the image.
     */
    private Image loadImage() {
        if (!initialized) {
            final Image image;
            if (!mirrored) {
                image = uiResources.getImage(imageKey);
            } else {
                final Image tempImage = uiResources.getImage(imageKey);
                
                image = Image.createImage(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), Sprite.TRANS_MIRROR);
                mirroredImage = image;
            }
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            // Inner sizes drop the two frame pixels. One buffer sized for the longer side is
            // reused for all four scans, e.g. a 10x6 image gives inner 8x4 and an 8-entry buffer.
            final int innerWidth = imageWidth - 2;
            final int innerHeight = imageHeight - 2;
            final int maxSide = Math.max(innerWidth, innerHeight);
            if (maxSide <= 0) {
                throw new IllegalArgumentException();
            }
            final int data[] = new int[maxSide];
            final int[] parts = new int[3];
            // Top row, without its corner pixels.
            image.getRGB(data, 0, innerWidth, 1, 0, innerWidth, 1);
            computeSlices(data, innerWidth, parts);
            leftCap = parts[0];
            centerWidth = parts[1];
            rightCap = parts[2];
            if (!mirrored) {
                image.getRGB(data, 0, 1, 0, 1, 1, innerHeight);
            } else {
                // After the flip, the source's left column sits at the right edge, so it is read
                // there.
                image.getRGB(data, 0, 1, imageWidth - 1, 1, 1, innerHeight);
            }
            computeSlices(data, innerHeight, parts);
            topCap = parts[0];
            centerHeight = parts[1];
            bottomCap = parts[2];
            minWidth = leftCap + rightCap;
            minHeight = topCap + bottomCap;
            //-------------------------
            image.getRGB(data, 0, innerWidth, 1, imageHeight - 1, innerWidth, 1);
            computeSlices(data, innerWidth, parts);
            paddingLeft = parts[0];
            horizontalPadding = parts[0] + parts[2];
            if (!mirrored) {
                image.getRGB(data, 0, 1, imageWidth - 1, 1, 1, innerHeight);
            } else {
                // Likewise, the flipped right column now lies at x 0.
                image.getRGB(data, 0, 1, 0, 1, 1, innerHeight);
            }
            computeSlices(data, innerHeight, parts);
            paddingTop = parts[0];
            verticalPadding = parts[0] + parts[2];
            // Set only after all four scans succeed; if computeSlices throws, the next call tries
            // again.
            initialized = true;
            return image;
        } else {
            if (!mirrored) {
                return uiResources.getImage(imageKey);
            } else {
                return mirroredImage;
            }
        }
    }
    
    /**
     * Returns true iff given ARGB is a marker pixel: not fully transparent
     * and black.
     */
    private static boolean isTransparent(final int pixel) {
        // Example: 0xFF000000 counts as a marker, while 0x00000000 and 0xFFFFFFFF do not.
        return ((pixel & 0xff000000) != 0) && ((pixel & 0x00ffffff) == 0);
    }
    
    /**
     * Finds the run of marker pixels in data: out[0] is its start, out[1] its length and out[2]
     * what follows. Entries 0 and length - 1 are never tested. Example: length 8 with markers at 3
     * to 5 gives 3, 3, 2. With no marker, out[0] and out[1] both become length, out[2] goes
     * negative and it throws. If the run reaches index length - 2, out[1] stays equal to out[0].
     */
    private static void computeSlices(final int[] data, final int length,
            final int[] out) {
        int size = length;
        for (int i = 1; i < length - 1; i++) {
            if (isTransparent(data[i])) {
                size = i;
                break;
            }
        }
        out[0] = size;
        for (int i = size; i < length - 1; i++) {
            if (!isTransparent(data[i])) {
                size = (i - out[0]);
                break;
            }
        }
        out[1] = size;
        out[2] = length - out[1] - out[0];
        if (out[2] < 0) {
            throw new IllegalArgumentException(out[0] + "|" + out[1] + "|" + out[2] + "!=" + length);
        }
    }
    
    public int getPaddingLeft() {
        loadImage();
        return paddingLeft;
    }
    
    public int getPaddingTop() {
        loadImage();
        return paddingTop;
    }
    
    /**
     * Returns content width for given wrap width.
     * 
     * <p>
     * Content means the inner area of the view without the border.
     * </p>
     */
    public int contentWidthFor(final int width) {
        loadImage();
        // Clamped at 0, so a wrap width below the padding yields an empty content area.
        return Math.max(width - horizontalPadding, 0);
    }
    
    /**
     * Returns content height for given wrap height.
     */
    public int contentHeightFor(final int height) {
        loadImage();
        return Math.max(height - verticalPadding, 0);
    }
    
    public int labelHeightFor(final int height) {
        loadImage();
        // Subtracts only half the vertical padding. Example: verticalPadding 6 and height 20 give
        // 17.
        return Math.max(height - verticalPadding / 2, 0);
    }
    
    public int getMinWidth() {
        loadImage();
        return minWidth;
    }
    
    public int getMinHeight() {
        loadImage();
        return minHeight;
    }
    
    public int getOuterWidth(final int contentWidth) {
        loadImage();
        // Padding plus content, but never below the caps' sum.
        return Math.max(horizontalPadding + contentWidth, minWidth);
    }
    
    public int getOuterHeight(final int contentHeight) {
        loadImage();
        return Math.max(verticalPadding + contentHeight, minHeight);
    }
    
    public void drawAnchored(final Graphics g, final int anchorX,
            final int anchorY, int width, int height, final int anchor) {
        // Sizes below the cap sums are rejected with IllegalArgumentException, since the caps are
        // always drawn at full size.
        if (width < getMinWidth()) {
            throw new IllegalArgumentException();
        }
        if (height < getMinHeight()) {
            throw new IllegalArgumentException();
        }
        int x = anchorX;
        int y = anchorY;
        // HCENTER and RIGHT subtract half or all of the width, and VCENTER and BOTTOM do the same
        // with the height. LEFT, TOP or 0 leave the point as the top-left corner. Example: width
        // 40 with HCENTER at x 100 starts at 80.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        drawNinePatch(g, x, y, width, height);
    }
    
    private void drawNinePatch(Graphics g, int x, int y, int width,
            int height) {
        final Image image = loadImage();
        // Space left between the caps, filled by tiling the center slices. Example: caps 3 and 3
        // with width 20 leave 14.
        final int hFill = Math.max(width - minWidth, 0);
        final int vFill = Math.max(height - minHeight, 0);
        // Source coordinates start at 1 to skip the marker frame; the doc-suffixed values are the
        // destination columns and rows.
        final int colX2 = 1 + leftCap;
        final int colX3 = colX2 + centerWidth;
        final int colX1doc = x;
        final int colX2doc = colX1doc + leftCap;
        final int colX3doc = colX2doc + hFill;
        
        int rowY2 = 1 + topCap;
        int rowY3 = rowY2 + centerHeight;
        int rowY1doc = y;
        int rowY2doc = rowY1doc + topCap;
        int rowY3doc = rowY2doc + vFill;
        
        g.drawRegion(image, 1, 1, leftCap, topCap, Sprite.TRANS_NONE, colX1doc, rowY1doc,
                0);
        
        drawTiledHorizontal(g, image, colX2, 1, centerWidth, topCap, hFill,
                colX2doc, rowY1doc);
        
        g.drawRegion(image, colX3, 1, rightCap, topCap, Sprite.TRANS_NONE, colX3doc, rowY1doc,
                0);
        
        drawTiledVertical(g, image, 1, rowY2, leftCap, centerHeight, vFill,
                colX1doc, rowY2doc);
        
        drawTiledArea(g, image, colX2, rowY2, centerWidth, centerHeight, hFill,
                vFill, colX2doc, rowY2doc);
        
        drawTiledVertical(g, image, colX3, rowY2, rightCap, centerHeight,
                vFill, colX3doc, rowY2doc);
        
        g.drawRegion(image, 1, rowY3, leftCap, bottomCap, Sprite.TRANS_NONE, colX1doc, rowY3doc,
                0);
        
        drawTiledHorizontal(g, image, colX2, rowY3, centerWidth, bottomCap,
                hFill, colX2doc, rowY3doc);
        
        g.drawRegion(image, colX3, rowY3, rightCap, bottomCap, Sprite.TRANS_NONE, colX3doc,
                rowY3doc, 0);
    }
    
    /**
     * Fills a rectangle of given height by cloning the source center rect.
     */
    private void drawTiledVertical(Graphics g, Image img, int xSrc,
            int ySrc, int srcWidth, int srcHeight, int height, int x, int y) {
        // Draws whole tiles first, then one cut to the remainder, so the strip ends exactly at
        // height. srcHeight is centerHeight, never zero after computeSlices. Example: height 10
        // with srcHeight 4 draws two tiles and a 2-pixel piece at y + 8.
        final int quotient = height / srcHeight;
        for (int i = 0; i < quotient; i++) {
            g.drawRegion(img, xSrc, ySrc, srcWidth, srcHeight, Sprite.TRANS_NONE, x, y + i
                    * srcHeight, 0);
        }
        final int remainder = height % srcHeight;
        if (remainder != 0) {
            g.drawRegion(img, xSrc, ySrc, srcWidth, remainder, Sprite.TRANS_NONE, x, y
                    + quotient * srcHeight, 0);
        }
    }
    
    /**
     * Fills a rectangle of given width by cloning the source center rect.
     */
    private void drawTiledHorizontal(Graphics g, Image img, int xSrc,
            int ySrc, int srcWidth, int srcHeight, int width, int x, int y) {
        // Same split along x, with srcWidth being centerWidth.
        final int quotient = width / srcWidth;
        for (int i = 0; i < quotient; i++) {
            g.drawRegion(img, xSrc, ySrc, srcWidth, srcHeight, Sprite.TRANS_NONE, x + i
                    * srcWidth, y, 0);
        }
        final int remainder = width % srcWidth;
        if (remainder != 0) {
            g.drawRegion(img, xSrc, ySrc, remainder, srcHeight, Sprite.TRANS_NONE, x + quotient
                    * srcWidth, y, 0);
        }
    }
    
    /**
     * Draws a grid of whole tiles, with each column topped off by a remainderV piece. Then a
     * remainderH column goes on the right, and last the corner piece when both remainders are
     * nonzero.
     */
    private void drawTiledArea(Graphics g, Image img, int xSrc, int ySrc,
            int srcWidth, int srcHeight, int width, int height, int x, int y) {
        final int quotientH = width / srcWidth;
        final int quotientV = height / srcHeight;
        final int remainderH = width % srcWidth;
        final int remainderV = height % srcHeight;
        final int xQuotEnd = x + quotientH * srcWidth;
        final int yQuotEnd = y + quotientV * srcHeight;
        for (int i = 0; i < quotientH; i++) {
            int x1 = x + i * srcWidth;
            for (int j = 0; j < quotientV; j++) {
                g.drawRegion(img, xSrc, ySrc, srcWidth, srcHeight, Sprite.TRANS_NONE, x1, y + j
                        * srcHeight, 0);
            }
            if (remainderV != 0) {
                g.drawRegion(img, xSrc, ySrc, srcWidth, remainderV, Sprite.TRANS_NONE, x1, yQuotEnd,
                        0);
            }
        }
        if (remainderH != 0) {
            for (int j = 0; j < quotientV; j++) {
                g.drawRegion(img, xSrc, ySrc, remainderH, srcHeight, Sprite.TRANS_NONE, xQuotEnd, y
                        + j * srcHeight, 0);
            }
            if (remainderV != 0) {
                g.drawRegion(img, xSrc, ySrc, remainderH, remainderV, Sprite.TRANS_NONE, xQuotEnd,
                        yQuotEnd, 0);
            }
        }
    }
    
}
