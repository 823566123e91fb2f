package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lists OptionList entries. IconedMenuItem entries are drawn as headers that cannot be selected;
 * all other entries are options.
 */
public class OptionListView extends ScrollableView {
    private OptionList currentModel;
    private OptionList model;

    private int selectedIndex;

    // used to track current horizontal scroll of selected item over which pen is currently operated
    private int horizontalScroll;

    private int[] optionScrollOffsets = new int[0];

    // used to track option over which pen is currently operated
    private int scrollTargetIndex = -1;

    private Font normalFont;
    private Font smallFont;
    private Font boldFont;
    private Font italicFont;

    private Font arrowFont;
    private Font indexFont;
    private Font headerFont;
    private Font headerSmallFont;
    private Font headerItalicFont;

    private int optionHeight;
    private int headerHeight;
    private int rightArrowWidth;
    private int leftArrowWidth;
    private int iconColumnWidth;

    private final boolean selectable;

    // used to remember whether the text of the selected item overflows
    private boolean scrollOverflows;

    // remembers screen positions of painted items; used for hit testing
    private int[] itemTops = new int[0];
    /**
     * List positions of the first nine non-header entries, indexed by shortcut number 0 to 8.
     */
    private int[] optionIndexes = new int[9];
    
    private int[] optionNumbers;
	private int[] itemOffsets;

    public OptionListView(UiController ui, boolean selectable) {
        super(ui);
        this.selectable = selectable;
    }

    /**
     * Builds prefix sums of row heights, so itemOffsets has count + 1 entries and the last one is
     * the total height. Example: header 10, option 30, option 30 gives [0, 10, 40, 70]. It reads
     * the heights set by computeMetrics, so that must run first.
     */
    private void layoutItems(OptionList model) {
        int optionCount = 0;
        int itemsPosYSum = 0;
        optionNumbers = new int[model.count()];
        itemOffsets = new int[model.count()+1];
        this.optionScrollOffsets = new int[model.count()];
        itemOffsets[0] = 0;
        for (int i = 0; i < model.count(); i++) {
            ListEntry option = model.get(i);
            if (option instanceof IconedMenuItem) {
                itemsPosYSum += headerHeight;
            }
            else {
                // Only the first nine options get a shortcut number; later ones get -1 and show no
                // digit.
                if (optionCount < 9) {
                    optionIndexes[optionCount] = i;
                    optionNumbers[i] = optionCount;
                }
                else {
                    optionNumbers[i] = -1;
                }

                itemsPosYSum += optionHeight;
                optionCount++;
            }
            itemOffsets[i+1] = itemsPosYSum;
        }
    }
    
    public int getOptionIndex(int index) {
    	return optionIndexes[index];
    }

    /**
     * Metrics are recomputed before layout because layoutItems reads optionHeight and
     * headerHeight.
     */
    public void setModel(OptionList newModel) {
        swapModel(currentModel, newModel);
        if (currentModel != newModel) {
            currentModel = newModel;
            model = newModel;
            computeMetrics();
            layoutItems(newModel);
            invalidate();
        }
    }

    /**
     * Reads every model entry, so a model must be set before this runs, including when it is
     * called from layout.
     */
    private void computeMetrics() {
        FontCache fontManager = AppController.getInstance().getBookmarkStore();
        normalFont = fontManager.getFont(8);
        smallFont = fontManager.getFont(9);
        boldFont = fontManager.getFont(10);
        italicFont = fontManager.getFont(11);
        arrowFont = fontManager.getFont(7);
        indexFont = fontManager.getFont(12);
        headerFont = fontManager.getFont(13);
        headerSmallFont = fontManager.getFont(14);
        headerItalicFont = fontManager.getFont(15);

        int iconSpace = 0;
        int maxHeight = 0;
        int maxHdrIconHeight = 0;
        boolean hasDistance = false;

        int fontHeight = normalFont.getHeight();

        for (int i = 0; i < model.count(); i++) {
            String distance = getDistance(i);
            if (distance != null) {
                hasDistance = true;
            }

            boolean header = model.get(i) instanceof IconedMenuItem;
            Paintable icon = getOptionIcon(i);
            if (icon != null) {
                int height = icon.getHeight();
                if (height > 0) {
                    iconSpace = Math.max(iconSpace, Math.max(icon.getWidth(), measureWidth(distance, indexFont)));
                    // A fifth of the text height is added to each icon's height.
                    maxHeight = Math.max(maxHeight, height + fontHeight / 5);
                    if (header) {
                        // Scales to 37/32 of the icon height, so 32 becomes 37.
                        maxHdrIconHeight = Math.max(maxHdrIconHeight, (height * 37) >> 5);
                    }
                }
            }
            else {
                iconSpace = Math.max(iconSpace, measureWidth(distance, indexFont));
            }

            Paintable marker = getMarkerIcon(i);
            if (marker != null) {
                int height = ((marker.getHeight()) * 37) >> 5;
                if (header) {
                    maxHdrIconHeight = Math.max(maxHdrIconHeight, height);
                }
                else {
                    maxHeight = Math.max(maxHeight, height);
                }
            }
        }

        // Room for one distance line: 1.5 times the indexFont height, so 12 becomes 18.
        int distanceSpace = (indexFont.getHeight() * 3) / 2;

        // Options are at least 7/3 text heights tall, so a 15-pixel font gives 35. Headers are at
        // least half an option tall.
        optionHeight = Math.max(maxHeight + (hasDistance ? distanceSpace : 0), (fontHeight * 7) / 3);
        headerHeight = Math.max(optionHeight / 2, Math.max(distanceSpace, maxHdrIconHeight));

        iconColumnWidth = iconSpace;

        // Each arrow zone is twice the glyph width; scrolling moves by half a zone.
        rightArrowWidth = arrowFont.charWidth('>') << 1;
        leftArrowWidth = arrowFont.charWidth('<') << 1;
    }

    OptionCommand createSelectedCommand(Command command) {
        // Gives a null entry when nothing is selected or the list is empty; createCurrentCommand
        // makes no such check.
        return new OptionCommand(selectedIndex, selectedIndex != -1 && model.count() > 0 ? model.get(selectedIndex) : null, command);
    }

    OptionCommand createEmptyCommand(Command command) {
        return new OptionCommand(-1, null, command);
    }

    OptionCommand createCurrentCommand(Command command) {
        return new OptionCommand(selectedIndex, model.get(selectedIndex), command);
    }

    /**
     * Out-of-range indexes and headers leave the selection unchanged, but scroll is still reset
     * and the view repainted.
     */
    void selectIndex(int index) {
        if (index < model.count() && index >= 0) {
            ListEntry option = model.get(index);
            if (!(option instanceof IconedMenuItem)) {
                selectedIndex = Math.max(0, Math.min(index, model.count() - 1));
                resetTextScroll();
            }
        }

        resetScroll();

        repaint();
    }

    // paints options in area x,y,w,h
    protected void paintText(Graphics g, int x, int y, int width, int height, int scrollOffset) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        int margin = getMargin();

        g.setFont(normalFont);

        if (model.count() == 0) {
            // An empty list shows one placeholder row with no icon column and no shortcut number.
            drawOption(g, margin, 0, x, y + 0 * optionHeight - scrollOffset, width, optionHeight, Messages.get(407), null, null, null, false, 0, -1, null, false);

            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        else {
            int startIndex = findStartIndex(scrollOffset);

            // Zero or negative: the first painted item may be partly scrolled above the top.
            int y1 = -(scrollOffset - getItemTop(startIndex));

            // Rebuilt on each paint. Only the entries from startIndex to one past the last painted
            // item are filled; the rest stay 0.
            itemTops = new int[model.count() + 1];
            itemTops[startIndex] = y + y1;

            int selectIndex = startIndex;
            for (int i = startIndex; i < model.count() && y1 < height; i++) {
                if (isHeader(i)) {
                    drawHeader(g, margin, iconColumnWidth, x, y + y1, width, headerHeight,
                            getOptionText(i), getOptionIcon(i), i, getFontStyle(i), getMarkerIcon(i));

                    y1 += headerHeight;
                }
                else {
                    drawOption(g, margin, iconColumnWidth, x, y + y1, width, optionHeight,
                            getOptionText(i), getOptionIcon(i), getDistance(i), getSmallText(i), i == selectedIndex, getFontStyle(i), selectable ? optionNumbers[i] : -1, getMarkerIcon(i), isHighlighted(i));

                    y1 += optionHeight;
                    selectIndex++;
                }

                // drawOption and drawHeader only narrow the clip, so it is restored before the
                // next item.
                g.setClip(clipX, clipY, clipWidth, clipHeight);

                itemTops[i + 1] = y + y1;
            }
        }
    }

    private int getMargin() {
    	// A fifth of the option height, capped at 6: 35 gives 6, and 20 gives 4.
    	return 	Math.min(optionHeight / 5, 6);
    }

    /**
     * Total stacked height of all items, which is the last prefix sum.
     */
    public int getWidth() {
        return itemOffsets[itemOffsets.length - 1];
    }

    /**
     * returns whether specified option is header
     */
    public boolean isHeader(int index) {
        return model.get(index) instanceof IconedMenuItem;
    }

    private Paintable getMarkerIcon(int index) {
        return model.get(index).getMarkerIcon();
    }

    private boolean isHighlighted(int index) {
        return model.get(index).isHighlighted();
    }

    private String getOptionText(int index) {
        return model.get(index).getText();
    }

    private Paintable getOptionIcon(int index) {
        return model.get(index).getIcon();
    }

    private String getDistance(int index) {
        return model.get(index).getDistance();
    }

    private String getSmallText(int index) {
        return model.get(index).getSmallText();
    }

    private int getFontStyle(int index) {
        return model.get(index).getFontStyle();
    }

    /**
     * Returns a scroll offset that keeps the selected item in view, with half an option height of
     * slack above or below it.
     */
    public int getSpacing(int yOffset) {
        int optionIndex = selectedIndex;

        int top = 0 + getItemTop(optionIndex);
        if (top < yOffset) {
            yOffset = top - optionHeight / 2;
        }

        int bottom = getItemTop(optionIndex + 1) - getViewportHeight();
        if (yOffset < bottom) {
            yOffset = bottom + optionHeight / 2;
        }

        return yOffset;
    }

    
    private int getItemTop(int index) {
        return itemOffsets[index];
    }

    /**
     * Index of the item that contains the offset. Returns 0 when the offset is at or past the
     * total height, and -1 for a negative offset.
     */
    private int findStartIndex(int height) {
        for (int i = 0; i < itemOffsets.length; i++) {
            if(itemOffsets[i] > height) {
                return i - 1;
            }
        }

        return 0;
    }

    protected void drawOption(Graphics g, int margin, int imageSpace, int x, int y, int width, int height, String text,
                              Paintable icon, String distance, String smallText, boolean selected, int fontStyle, int index, Paintable markerIcon, boolean highlighted) {
        boolean isTextVisible = text != null && !"".equals(text);
        boolean isDistanceVisible = distance != null && !"".equals(distance);
        boolean isSmallTextVisible = smallText != null && !"".equals(smallText);

        Font mainFont = getMainFont(fontStyle);
        Font secondaryFont = getSecondaryFont(fontStyle);

        int distanceSpace = (secondaryFont.getHeight() * 3) / 2;

        g.clipRect(x, y, width, height);

        // draw option background
        style.paintOptionBackground(g, x, y, width, height, selected, highlighted, focused);

        // The one-pixel inset keeps the background's top and bottom rows free of later drawing.
        g.clipRect(x, y + 1, width, height - 2);

        // draw image icon, if any
        if (icon != null) {
            icon.paint(g, x + margin + (imageSpace - icon.getWidth()) / 2, y + (height - (isDistanceVisible ? distanceSpace : 0) - icon.getHeight()) / 2);
        }

        // draw distance
        if (isDistanceVisible) {
            g.setColor(style.getDistanceColor());
            g.setFont(secondaryFont);
            g.drawString(distance, x + margin + (imageSpace - measureWidth(distance, secondaryFont)) / 2, y + height - distanceSpace, Graphics.TOP | Graphics.LEFT);
        }

        // draw shortcut number of the first nine options
        if (index >= 0 && index < 9) {
            g.setColor(style.getTextColor());
            g.setFont(indexFont);
            g.drawString(String.valueOf(index + 1), x, y + 1, Graphics.TOP | Graphics.LEFT);
        }

        int markerIconWidth = 0;
        if (markerIcon != null) {
            markerIcon.paint(g, width - margin - markerIcon.getWidth(), y + ((height - markerIcon.getHeight()) / 2));
            markerIconWidth = markerIcon.getWidth() + 6;
        }

        int x1 = margin + imageSpace + margin;
        int textWidth = width - x1 - markerIconWidth;
        g.clipRect(x + x1, y, textWidth, height);

        // check if text wrapping is needed
        int textSpace = textWidth - margin;
        String[] splitted = null;
        // Wraps only when there is no small text. The first wrapped line stays on top and the rest
        // becomes the second line.
        if (isTextVisible && !isSmallTextVisible && measureWidth(text, mainFont) > textSpace) {
            splitted = ImageFactory.wrapText(text, textSpace, mainFont);
        }

        String mainText;
        String secondaryText;

        // split text if necessary
        if (splitted != null && splitted.length > 1) {
            mainText = splitted[0].trim();

            secondaryText = text.substring(mainText.length()).trim();
            if (!"".equals(secondaryText)) {
                isSmallTextVisible = true;
            }
        }
        else {
            mainText = text;
            secondaryText = smallText;
        }

        // check if scrolling is needed
        int diff = 0;
        if (isTextVisible) {
            // How far the text overruns the text area, less one margin. A positive value is also
            // the largest allowed horizontal scroll.
            diff = measureWidth(mainText, mainFont) - textWidth + margin;
        }
        if (isSmallTextVisible) {
            diff = Math.max(diff, measureWidth(secondaryText, secondaryFont) - textWidth + margin);
        }

        // draw scroll arrows, if necessary
        if (diff > 0) {
            int indicatorSpace = (height - arrowFont.getHeight()) / 2;

            g.setColor(style.getArrowColor());
            g.setFont(arrowFont);

            // The left arrow appears only on the selected row once it is scrolled; unselected rows
            // show only the right arrow. Each arrow narrows the clip so the text does not run
            // under it.
            if (selected && horizontalScroll > 0) {
                g.drawChar('<', x + x1 + (leftArrowWidth >> 2), y + indicatorSpace, Graphics.TOP | Graphics.LEFT);
                g.clipRect(x + x1 + leftArrowWidth, y, textWidth, height);
            }

            // draw both arrows if selected option text is caught in the middle
            if (!selected || horizontalScroll < diff) {
                g.drawChar('>', x + x1 + textWidth - ((3 * rightArrowWidth) >> 2), y + indicatorSpace, Graphics.TOP | Graphics.LEFT);
                g.clipRect(x + x1, y, textWidth - rightArrowWidth, height);
            }
        }

        // update scroll offsets if necessary
        if (selected) {
            // Scroll methods may push horizontalScroll out of range; painting clamps it to
            // 0..diff. scrollOverflows is read by findOptionAt for hit testing.
            horizontalScroll = Math.max(0, Math.min(horizontalScroll, diff));
            scrollOverflows = diff > 0;

            g.setColor(style.getSelectedTextColor());
        }
        else {
            g.setColor(style.getTextColor());
        }

        int fontHeight = mainFont.getHeight();

        // compute vertical offsets
        int yFont, ySmallFont;
        if (isSmallTextVisible) {
            // Two lines share three equal gaps. Example: height 35 with fonts 15 and 12 gives a
            // gap of 2, with lines at y + 2 and y + 19.
            int space = (height - fontHeight - secondaryFont.getHeight()) / 3;
            yFont = y + space;
            ySmallFont = yFont + fontHeight + space;
        }
        else {
            yFont = y + (height - fontHeight) / 2;
            ySmallFont = 0;
        }

        // draw main text
        if (isTextVisible) {
            g.setFont(mainFont);
            g.drawString(mainText, x + x1 - (selected ? horizontalScroll : 0),
                    yFont, Graphics.TOP | Graphics.LEFT);
        }

        // draw secondary  text
        if (isSmallTextVisible) {
            g.setFont(secondaryFont);
            g.drawString(secondaryText, x + x1 - (selected ? horizontalScroll : 0),
                    ySmallFont, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Paints specified header in the specified region.
     * <p/>
     *
     * @param g           graphics to use
     * @param x           left position of the rectangle to draw
     * @param y           top position of the rectangle to draw
     * @param width       width of the rectangle to draw
     * @param height      height of the rectangle to draw
     * @param text        text to draw
     * @param index       ordinal index of the option ( used for scrolling )
     * @param markerIcon  icon to paint in the right side of the item, maybe null
     */
    protected void drawHeader(Graphics g, int margin, int imageSpace, int x, int y, int width, int height,
                              String text, Paintable icon, int index, int fontStyle, Paintable markerIcon) {
        boolean isTextVisible = text != null && !"".equals(text);

        // Header text is drawn in the secondary font but centered using headerFont's height.
        Font mainFont = getSecondaryFont(fontStyle);

        g.clipRect(x, y, width, height);

        style.paintHeaderBackground(g, x, y, width, height, focused);

        g.clipRect(x, y + 1, width, height - 2);

        // draw image icon, if any
        if (icon != null) {
            icon.paint(g, x + margin + (imageSpace - icon.getWidth()) / 2, y + (height - icon.getHeight()) / 2);
        }

        int markerIconWidth = 0;
        if (markerIcon != null) {
            markerIcon.paint(g, width - margin - markerIcon.getWidth(), y + ((height - markerIcon.getHeight()) / 2));
            markerIconWidth = markerIcon.getWidth() + 6;
        }

        int x1 = margin + imageSpace + margin;
        int textWidth = width - x1 - markerIconWidth;
        g.clipRect(x + x1, y, textWidth, height);

        // check if scrolling is needed
        int diff = 0;
        if (isTextVisible) {
            diff = measureWidth(text, mainFont) - textWidth + margin;
        }

        // draw scroll arrows, if necessary
        if (diff > 0) {
            int indicatorSpace = (height - arrowFont.getHeight()) / 2;

            g.setColor(style.getArrowColor());
            g.setFont(arrowFont);

            // Each header scrolls on its own through optionScrollOffsets, which layoutItems sizes
            // to the model.
            if (optionScrollOffsets[index] > 0) {
                g.drawChar('<', x + x1 + (leftArrowWidth >> 2), y + indicatorSpace, Graphics.TOP | Graphics.LEFT);
                g.clipRect(x + x1 + leftArrowWidth, y, textWidth, height);
            }

            // draw both arrows if header text is caught in the middle
            if (optionScrollOffsets[index] < diff) {
                g.drawChar('>', x + x1 + textWidth - ((3 * rightArrowWidth) >> 2), y + indicatorSpace, Graphics.TOP | Graphics.LEFT);
                g.clipRect(x + x1, y, textWidth - rightArrowWidth, height);
            }
        }
        // update scroll offsets if necessary
        optionScrollOffsets[index] = Math.max(0, Math.min(optionScrollOffsets[index], diff));

        g.setColor(style.getTextColor());

        int fontHeight = headerFont.getHeight();

        // compute vertical offsets
        int yFont = y + (height - fontHeight) / 2;

        // draw main text
        if (isTextVisible) {
            g.setFont(mainFont);
            g.drawString(text, x + x1 - optionScrollOffsets[index],
                    yFont, Graphics.TOP | Graphics.LEFT);
        }
    }

    private Font getMainFont(int fontStyle) {
        // Style codes 0, 1, 2 and 4 pick a font; any other code is treated as 0.
        switch (fontStyle) {
            case 0:
                return normalFont;
            case 1: {
                return boldFont;
            }
            case 2: {
                return smallFont;
            }
            case 4: {
                return italicFont;
            }
        }

        return normalFont;
    }

    private Font getSecondaryFont(int fontStyle) {
        switch (fontStyle) {
            case 0:
                return indexFont;
            case 1: {
                return headerSmallFont;
            }
            case 2: {
                return headerFont;
            }
            case 4: {
                return headerItalicFont;
            }
        }

        return indexFont;
    }

    private int measureWidth(String text, Font font) {
        // One space width is subtracted. Null measures 0, and an empty string measures negative.
        return text == null ? 0 : font.stringWidth(text) - font.charWidth(' ');
    }

    /**
     * Unlike selectIndex, this accepts headers and keeps the current text scroll.
     */
    boolean trySelect(int index) {
        if (0 <= index && index < model.count()) {
            selectedIndex = index;
            repaint();

            return true;
        }

        return false;
    }

    /**
     * User tries to select option under specified coordinates
     *
     * @param x x position, in the same coordinates as itemTops
     * @param y y position, in the same coordinates as itemTops
     */
    int findOptionAt(int x, int y) {
        // Dividing by the taller row height never lands past the item under the scroll offset, so
        // the scan cannot skip it.
        int startIndex = getScrollOffset() / Math.max(optionHeight, headerHeight);

        scrollTargetIndex = -1;
        for (int i = startIndex; i < itemTops.length - 1; i++) {
            // The bounds are strict, so a point exactly on an item boundary hits nothing.
            if (y > itemTops[i] && y < itemTops[i + 1]) {
                int option = i;

                boolean header = isHeader(option);

                // options that are not selected or not scrollable are returned directly
                if ((!isSelected(option) || !scrollOverflows) && !header) {
                    return option;
                }

                // The right hot zone is the last two arrow widths. The left zone starts after the
                // icon column and both margins.
                int rOffMin = bounds.getWidth() - (rightArrowWidth << 1);
                int rOffMax = bounds.getWidth();

                int lOffMin = iconColumnWidth + 2 * getMargin();
                int lOffMax = iconColumnWidth + 2 * getMargin() + leftArrowWidth;

                // if clicked at/inside right arrow
                // only headers are scrolled individually
                scrollTargetIndex = header ? option : -1;
                if (x > rOffMin && x < rOffMax) {
                    scrollRight(false);
                }
                // else if clicked at/inside left arrow
                else if (x > lOffMin && x < lOffMax) {
                    scrollLeft(false);
                }
                else if (!header) {
                    return option;
                }
            }
        }

        // -1 when nothing was hit or the tap only scrolled.
        return -1;
    }

    public void layout(Rect rect) {
        super.layout(rect);

        // clear scroll offsets
        resetTextScroll();

        computeMetrics();

        resetScroll();
    }

    private void resetTextScroll() {
        horizontalScroll = 0;

        for (int i = 0; i < optionScrollOffsets.length; i++) {
            optionScrollOffsets[i] = 0;
        }
    }

    public void onChange(ObservableModel model) {
        // Reuses the row heights from the last computeMetrics; metrics are not recomputed here.
        layoutItems((OptionList) model);
        invalidate();
    }

    protected boolean isHit(int x, int y) {
        return true;
    }

    public void measure(Size out) {
        out.put(1, getWidth());
    }

    /**
     * Returns true when the caller should also move horizontalScroll: when forced, or when no
     * header is the target. Forced scrolling shifts every header offset, and painting clamps each
     * one back into range.
     */
    private boolean applyScroll(boolean force, int delta) {
        // when forced, all header offsets are shifted
        if (force) {
            for (int i = 0; i < optionScrollOffsets.length; i++) {
                optionScrollOffsets[i] += delta;
            }
        }
        // otherwise only the header over which pen is currently operated is scrolled
        else {
            // The target index is capped at the array length; -1 passes through unchanged.
            int index = Math.min(scrollTargetIndex, optionScrollOffsets.length - 1);
            if (index != -1) {
                optionScrollOffsets[index] += delta;
                return false;
            }
        }

        return true;
    }

    boolean isSelected(int option) {
        return option == selectedIndex;
    }

    void scrollLeft(boolean fromKeys) {
        int delta = leftArrowWidth >> 1;

        if (applyScroll(fromKeys, -delta)) {
            horizontalScroll -= delta;
        }

        repaint();
    }

    void scrollRight(boolean fromKeys) {
        int delta = rightArrowWidth >> 1;

        if (applyScroll(fromKeys, delta)) {
            horizontalScroll += delta;
        }

        repaint();
    }

    /**
     * Wraps around and skips headers. An empty or all-header list leaves the selection unchanged.
     */
    void selectNext() {
        int count = model.count();
        for (int i = 1; i <= count; i++) {
            int index = (selectedIndex + i) % count;

            if (!(model.get(index) instanceof IconedMenuItem)) {
                selectIndex(index);
                return;
            }
        }
    }

    void selectPrevious() {
        int count = model.count();
        for (int i = 1; i <= count; i++) {
            // Adding count keeps the left operand non-negative, so % never gives a negative index.
            int index = (selectedIndex + count - i) % count;

            if (!(model.get(index) instanceof IconedMenuItem)) {
                selectIndex(index);
                return;
            }
        }
    }

    /**
     * A horizontal drag moves the targeted header or the selected row; a vertical drag scrolls the
     * list.
     */
    void dragBy(int diffx, int diffy) {
        if (applyScroll(false, diffx)) {
            horizontalScroll += diffx;
        }

        scrollBy(diffy, false);
    }
}
