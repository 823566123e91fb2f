/*
 * Draws and measures a label made of optional text and an optional image from the UiController,
 * centred in a box. imagePosition puts the image above, left of, right of or below the text. paint
 * first computes the content size and a text offset (tx0, ty0), then draws the text, then moves x
 * and y to the image's spot and draws it. measure computes the same size without wrapping.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class LabelPainter {
    private final Font defaultFont = AppController.getInstance().getBookmarkStore().getFont(Font.SIZE_LARGE);
    private final UiController ui;

    // 1 - image above text, 2 - left of text, 4 - right of text, 8 - below text
    private int imagePosition = 4;
    private Font currentFont;

    public LabelPainter(UiController ui) {
        this.ui = ui;
        this.currentFont = defaultFont;
    }

    /**
     * Returns true only when the value changed, so a caller can tell whether a new layout is
     * needed.
     */
    public boolean setImagePosition(int imagePosition) {
        if (this.imagePosition != imagePosition) {
            this.imagePosition = imagePosition;

            return true;
        }

        return false;
    }

    public void paint(ImageState model, Graphics g, int x, int y, int width, int height) {
        g.setFont(currentFont);
        // MIDP ignores the top byte of the colour, so this draws in white.
        g.setColor(0xffffffff);

        int contentWidth = 0, contentHeight = 0;
        int textWidth = 0, textHeight = 0;
        String text = model.getText();
        String[] splitted = null;

        boolean haveText = text != null && text.length() > 0;

        if (haveText) {
            textWidth = currentFont.stringWidth(text);
            textHeight = currentFont.getHeight();
            contentWidth += textWidth;
            contentHeight += textHeight;
        }

        int imgWidth = 0, imgHeight = 0;
        int tx0 = 0;
        int ty0 = 0;

        Image img = null;

        int imgKey = model.getImage();

        // An image key of -1 means no image; a position value other than 1, 2, 4 or 8 leaves the
        // image out of the size and the offsets.
        if (imgKey != -1) {
            img = ui.getImage(imgKey);
            imgWidth = img.getWidth();
            imgHeight = img.getHeight();

            switch (imagePosition) {
                // Above falls through into below: the text is pushed down by the image height, and
                // then both cases share the width and wrapping logic.
                case 1:
                    ty0 += imgHeight;
                case 8:
                    contentWidth = Math.max(imgWidth, textWidth);

                    if (contentWidth > width) {
                        // Wrapping happens only for vertical stacking. For example, with a width
                        // of 100, a 40-pixel image and 150-pixel text, the text is split and the
                        // widest line and summed line heights replace the single-line size.
                        splitted = ImageFactory.wrapText(text, width, g.getFont());
                        textWidth = 0;
                        textHeight = 0;
                        
                        for (int i = 0; i < splitted.length; i++) {
                            textWidth = Math.max(textWidth, currentFont.stringWidth(splitted[i]));
                            textHeight += g.getFont().getHeight();
                        }

                        contentWidth = Math.max(imgWidth, textWidth);
                        // This replaces the single-line height; the image height is added just
                        // below.
                        contentHeight = textHeight;
                    }
                    
                    contentHeight += imgHeight;
                    // Centres the text under or over a wider image: with a 60-pixel image and
                    // 40-pixel text, tx0 grows by 10.
                    tx0 += Math.max((imgWidth - textWidth) / 2, 0);
                    break;
                // Left falls through into right: the text shifts right past the image, and in both
                // cases it is centred vertically against a taller image.
                case 2:
                    tx0 += imgWidth;
                case 4:
                    ty0 += Math.max((imgHeight - textHeight) / 2, 0);
                    contentWidth += imgWidth;
                    contentHeight = Math.max(imgHeight, textHeight);
                    break;
            }
        }

        // Centres the content in the box; the result is negative when the content is larger. With
        // a width of 100 and content of 60, x grows by 20.
        x += (width - contentWidth) / 2;
        y += (height - contentHeight) / 2;

        if (haveText) {
            if (splitted!=null) {
                for (int i = 0; i < splitted.length; i++) {
                    // An anchor of 0 is top-left in MIDP. Each wrapped line moves down by one font
                    // height.
                    g.drawString(splitted[i], x + tx0, y + ty0, 0);
                    ty0 += g.getFont().getHeight();
                }
            } else g.drawString(text, x + tx0, y + ty0, 0);
        }

        if (img != null) {
            switch (imagePosition) {
                // Below skips past the text height, which is the wrapped total when wrapping
                // happened, and then centres like above.
                case 8:
                    y += textHeight;
                case 1:
                    x += Math.max((textWidth - imgWidth) / 2, 0);
                    break;
                // Right skips past the text width, and then centres vertically like left.
                case 4:
                    x += textWidth;
                case 2:
                    y += Math.max((textHeight - imgHeight) / 2, 0);
                    break;
            }

            // A transform flag other than TRANS_NONE draws the whole image through drawRegion with
            // that transform.
            if (model.getFlag() != Sprite.TRANS_NONE) {
                g.drawRegion(img, 0, 0, imgWidth, imgHeight,
                        model.getFlag(), x, y,
                        0);
            } else {
                g.drawImage(img, x, y, 0);
            }
        }
    }

    /**
     * Uses the same size rules as paint, but never wraps, so it can report a wider size than paint
     * lays out.
     */
    public void measure(ImageState model, Size out) {
        int width = 0, height = 0;
        int textWidth = 0, textHeight = 0;
        String text = model.getText();
        boolean haveText = text != null && text.length() > 0;

        if (haveText) {
            textWidth = currentFont.stringWidth(text);
            textHeight = currentFont.getHeight();
            width += textWidth;
            height += textHeight;
        }

        int imgWidth = 0, imgHeight = 0;
        Image img = null;
        int imgKey = model.getImage();

        if (imgKey != -1) {
            img = ui.getImage(imgKey);
            imgWidth = img.getWidth();
            imgHeight = img.getHeight();

            switch (imagePosition) {
                case 1:
                case 8:
                    height += imgHeight;
                    width = Math.max(imgWidth, textWidth);
                    break;
                case 2:
                case 4:
                    width += imgWidth;
                    height = Math.max(imgHeight, textHeight);
                    break;
            }
        }

        out.setSize(width, height);
    }
}
