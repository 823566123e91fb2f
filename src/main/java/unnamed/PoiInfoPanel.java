/*
 * Shows a place's details as a scrolling text item. Given a PlaceDetails model, wrapLines rebuilds
 * the layout through fillFromModel. That method wraps up to five sections (name and category,
 * hours, address, phone and website, summary), each paired with an image, adds an optional list of
 * linked items, and sums their heights into contentHeight. paintText then draws the present
 * sections in that order, each followed by a separator line in a fixed colour, and draws the
 * linked list last, beside its own image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PoiInfoPanel extends MultiLineTextItem {
    private LinkedTextLayout detailsList;
    private int contentHeight;
    /**
     * Section slots 0 to 4, parallel to images. A null entry means the section has no text, and
     * both layout and painting skip it.
     */
    private String[][] sectionLines = new String[5][];
    private OverlayImage[] images = new OverlayImage[5];
    private OverlayImage mainImage;

    public PoiInfoPanel(UiController ui) {
        super(ui);
    }

    /**
     * Returns contentHeight, the total accumulated by fillFromModel.
     */
    public int getWidth() {
        return this.contentHeight;
    }

    protected void paintText(Graphics g, int x, int y, int width, int height, int scrollOffset) {
        g.setFont(this.font);
        int x2 = x + 3;
        // Starts 3 pixels in, matching the initial contentHeight of 3, then shifts up by the
        // scroll offset.
        int y2 = y - (scrollOffset - 3);
        int fontHeight = this.font.getHeight();
        int delta = (fontHeight * 2) / 3;
        for (int i = 0; i < 5; i++) {
            if (this.sectionLines[i] != null) {
                g.setColor(this.style.getTextColor());
                y2 = paintSection(g, x2, y2, width, height, this.sectionLines[i], this.images[i]);
                // The separator sits half a font height above where the next section starts and is
                // inset by two thirds of a font height on each side; with an 18-pixel font the
                // inset is 12 pixels.
                int y1 = y2 - (fontHeight / 2);
                g.setColor(7368816);
                g.drawLine(x2 + delta, y1, (width - 1) - delta, y1);
            }
        }
        if (this.detailsList != null) {
            // fillFromModel sets mainImage together with detailsList, so it is present here.
            this.mainImage.paint(g, x2, y2);
            this.detailsList.paintAt(g, x2 + this.mainImage.getWidth() + 3, y2);
        }
    }

    protected void wrapLines(int width) {
        TextState model = getModel();
        if (model != null && (model instanceof PlaceDetails)) {
            fillFromModel((PlaceDetails) model, width);
        }
    }

    private int paintSection(Graphics g, int x, int y, int width, int height, String[] lines, OverlayImage image) {
        image.paint(g, x, y);
        int imageWidth = image.getWidth() + 3;
        int imageHeight = image.getHeight();
        int fontHeight = this.font.getHeight();
        int _x;
        int _y;
        // Example for the side-by-side layout with one line: a 24-pixel image and a 16-pixel font
        // place the text 4 pixels down, centred on the image.
        if (imageWidth > width / 3) {
            _x = x;
            _y = y + imageHeight;
        } else {
            _x = x + imageWidth;
            _y = lines.length == 1 ? y + ((imageHeight - fontHeight) / 2) : y;
        }
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            // A line of three dashes becomes a horizontal rule across the middle of its line slot
            // instead of text.
            if ("---".equals(line)) {
                int delta = (fontHeight * 2) / 3;
                int y1 = _y + (fontHeight / 2);
                g.drawLine(_x + delta, y1, (width - 1) - delta, y1);
            } else {
                g.drawString(line, _x, _y, 0);
            }
            _y += fontHeight;
        }
        // The next section starts below the taller of the image and the text, plus one font height
        // of gap. In the stacked layout, _y already includes the image height.
        return y + Math.max(imageHeight, _y - y) + fontHeight;
    }

    private void fillFromModel(PlaceDetails model, int width) {
        OverlayImage image = null;
        for (int i = 0; i < 5; i++) {
            this.sectionLines[i] = null;
            this.images[i] = null;
        }
        this.detailsList = null;
        this.mainImage = null;
        // Starts at the same 3-pixel top margin that paintText uses.
        this.contentHeight = 3;
        PackedText[] items = model.getItems();
        if (items != null) {
            this.detailsList = new LinkedTextLayout(items);
            this.detailsList.setFont(this.font);
            this.detailsList.setFontColor(this.style.getTextColor());
            this.detailsList.setLabelFontColor(16777215);
            this.detailsList.setLabelBgColor(8421504);
            this.detailsList.setSelectedLabelFontColor(16776960);
            this.detailsList.setSelectedLabelBgColor(1193046);
            image = new OverlayImage(ImageFactory.scaleHalf(this.ui.getImage(91), true));
            int imageWidth = image.getWidth() + 6;
            // The list is limited to the width left after its image and a 6-pixel gap.
            this.detailsList.setMaxContentWidth(width - imageWidth);
            this.mainImage = image;
            this.contentHeight += Math.max(image.getHeight(), this.detailsList.getContentHeight());
        }
        StringBuffer sb = new StringBuffer();
        if (model.getName() != null) {
            sb.append(model.getName());
        }
        // The category text is added only when both ids are known, meaning neither is -1.
        if (!(model.getCategory() == -1 || model.getSubcategory() == -1)) {
            PoiCategorySettings poiSettingsCategories = AppController.getInstance().getSession().getRouteStore();
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(poiSettingsCategories.getCategoryName(model.getCategory()));
            sb.append(", ");
            sb.append(poiSettingsCategories.getSubCategoryName(model.getSubcategory()));
        }
        // The section 0 image is the model's own image, or failing that the subcategory icon. An
        // image of zero width is then replaced by icon 88.
        if (model.getImage() != null) {
            image = new OverlayImage(model.getImage());
        } else if (model.getSubcategory() != -1) {
            image = new IconItem(this.ui, model.getSubcategory(), 0);
        }
        int imageWidth = image != null ? image.getWidth() : 0;
        if (imageWidth == 0) {
            image = new IconItem(this.ui, 88);
            imageWidth = image.getWidth();
        }
        addSection(0, sb.toString(), image, width);
        addSection(1, model.getHours(), new OverlayImage(ImageFactory.toGrayscale(ImageFactory.scaleHalf(this.ui.getImage(94), true))), width);
        addSection(2, model.getAddress(), new OverlayImage(ImageFactory.toGrayscale(ImageFactory.scaleHalf(this.ui.getImage(0), true))), width);
        sb.setLength(0);
        String phone = model.getPhone();
        // Empty phone or website strings are left out, and a newline separates them only when both
        // are present.
        if (!(phone == null || "".equals(phone))) {
            sb.append(model.getPhone());
        }
        String webPage = model.getWebsite();
        if (!(webPage == null || "".equals(webPage))) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(webPage);
        }
        addSection(3, sb.toString(), new OverlayImage(ImageFactory.toGrayscale(ImageFactory.scaleHalf(this.ui.getImage(92), true))), width);
        addSection(4, model.getSummary(), new OverlayImage(ImageFactory.toGrayscale(ImageFactory.scaleHalf(this.ui.getImage(77), true))), width);
    }

    /**
     * Example: with width 240 and a 20-pixel image, the padded width is 26, which is not above 80.
     * The text then wraps to 214 pixels beside the image, and the section takes the taller of
     * image and text plus one font height. Null or empty text leaves the slot unset.
     */
    private void addSection(int chunkId, String stringToAdd, OverlayImage image, int width) {
        if (!(stringToAdd == null || "".equals(stringToAdd))) {
            String[] splitted;
            int imageWidth = image.getWidth() + 6;
            int fontHeight = this.font.getHeight();
            int chunkHeight;
            // Wide images go above the text, narrow ones beside it.
            if (imageWidth > width / 3) {
                splitted = ImageFactory.wrapText(stringToAdd, width - 3, this.font);
                chunkHeight = image.getHeight() + (splitted.length * fontHeight) + fontHeight;
            } else {
                splitted = ImageFactory.wrapText(stringToAdd, width - imageWidth, this.font);
                chunkHeight = Math.max(image.getHeight(), splitted.length * fontHeight) + fontHeight;
            }
            this.images[chunkId] = image;
            this.sectionLines[chunkId] = splitted;
            this.contentHeight += chunkHeight;
        }
    }
}
