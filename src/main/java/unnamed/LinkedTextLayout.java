/*
 * Lays out and paints several pieces of styled text, each a sequence of records, wrapped to a
 * maximum width. Setting the font or the width runs wrapLines. It stores, for each item, the text
 * offsets where a new row begins, then runs paintLines without a Graphics to measure the content
 * size. paintContent runs the same paintLines with a Graphics, so drawing and measuring share one
 * walk. Records flagged eight are labels, counted at construction and drawn over a filled
 * background.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LinkedTextLayout extends OffsetDrawable {

    private final PackedText[] lines;
    /**
     * For each item, ascending offsets into its text at which a new row starts; written by
     * wrapLines and read by paintLines.
     */
    private final int[][] breaks;

    private int contentWidth;
    private int contentHeight;


    private Font font;
    private int fontColor;
    private int labelFontColor;
    private int labelBgColor;
    private int selectedLabelFontColor;
    private int selectedLabelBgColor;
    private final int linkCount;
    /**
     * Starts at -1, which matches no label, since label indexes count from 0.
     */
    private int selectedLabelIndex;
    private int maxWidth;


    public LinkedTextLayout(PackedText[] items) {

        int count = items.length;
        this.breaks = new int[count][0];
        this.lines = new PackedText[count];
        System.arraycopy(items, 0, this.lines, 0, count);

        int links = 0;
        for (int i = 0; i < items.length; ++i) {
            RecordIterator it = items[i].iterator();
            while (it.hasNext()) {
                if (it.hasFlagEight()) {
                    links++;
                }
                it.next();
            }
        }

        this.linkCount = links;
        this.selectedLabelIndex = -1;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setLabelFontColor(int labelFontColor) {
        this.labelFontColor = labelFontColor;
    }

    public void setLabelBgColor(int labelBgColor) {
        this.labelBgColor = labelBgColor;
    }

    public void setSelectedLabelFontColor(int selectedLabelFontColor) {
        this.selectedLabelFontColor = selectedLabelFontColor;
    }

    public void setSelectedLabelBgColor(int selectedLabelBgColor) {
        this.selectedLabelBgColor = selectedLabelBgColor;
    }

    /**
     * wrapLines and paintLines read this font, so it must be set before the layout is wrapped with
     * any items.
     */
    public void setFont(Font font) {
        this.font = font;
        wrapLines();
    }

    private void wrapLines() {
        int maxWidth = this.maxWidth;

        for (int item = 0; item < this.lines.length; ++item) {

            int[] lineBreaks = new int[0];

            PackedText line = this.lines[item];
            String rawText = line.getText();

            // All records of an item share its rows, so the width left carries over from one
            // record to the next.
            int remainingWidth = maxWidth;
            int breakOffset = -1;

            RecordIterator it = line.iterator();
            while (it.hasNext()) {
                if (it.getTypeBits() == 0) {

                    Font f = getFontFor(it);

                    int offset = it.getOffset();
                    int length = it.getLength();

                    int next = offset + length;

                    int width = f.substringWidth(rawText, offset, length);
                    boolean fits = width < remainingWidth;

                    // Remembers the last whitespace or control char. Once the text from offset
                    // (the record start or the last break) reaches the width left, the row breaks
                    // just after that char, or at the current char if none was seen. Example,
                    // every char 10 wide, 50 left, record "ab cdefg" at 0: the space at 2 is
                    // remembered, width 50 is reached at j=5, so 3 is stored and "cdefg" starts
                    // the next row.
                    for (int j = offset; j < next; ++j) {
                        if (rawText.charAt(j) <= ' ') {
                            breakOffset = j;
                        }

                        if (!fits && f.substringWidth(rawText, offset, j - offset) >= remainingWidth) {

                            if (breakOffset == -1) {
                                breakOffset = j;
                            } else {
                                breakOffset += 1;
                            }

                            int[] newBuffer = new int[lineBreaks.length + 1];
                            System.arraycopy(lineBreaks, 0, newBuffer, 0, lineBreaks.length);
                            newBuffer[lineBreaks.length] = breakOffset;
                            lineBreaks = newBuffer;

                            offset = breakOffset;
                            breakOffset = -1;
                            remainingWidth = maxWidth;
                        }
                    }
                    // Subtracts what the record uses on its current row; in the example "cdefg"
                    // takes 50, leaving 0.
                    remainingWidth -= (fits) ? width : f.substringWidth(rawText, offset, next - offset);
                }

                it.next();
            }

            this.breaks[item] = lineBreaks;
        }

        paintLines(null, 0, 0);
    }

    /**
     * Uses the base face and size, adding bold, italic and underline for flags one, two and four.
     */
    private Font getFontFor(RecordIterator it) {
        int style = 0;
        if (it.hasFlagOne()) {
            style |= Font.STYLE_BOLD;
        }
        if (it.hasFlagTwo()) {
            style |= Font.STYLE_ITALIC;
        }
        if (it.hasFlagFour()) {
            style |= Font.STYLE_UNDERLINED;
        }
        return Font.getFont(this.font.getFace(), style, this.font.getSize());
    }

    void paintContent(Graphics g, int x, int y) {
        // The caller's font and colour are put back afterwards, since painting changes both.
        Font oldFont = g.getFont();
        int oldColor = g.getColor();

        g.setColor(this.fontColor);
        paintLines(g, x, y);

        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    public void setMaxContentWidth(int maxContentWidth) {
        this.maxWidth = Math.max(0, maxContentWidth);
        wrapLines();
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    private void paintLines(Graphics g, int x0, int y0) {

        int xMax = x0;
        int y = y0;

        int labelIndex = -1;

        DevicePlatform deviceSettings = AppController.getInstance().getResourceProvider();
        boolean hasCustomMask = deviceSettings.hasCustomMaskChar();

        for (int item = 0; item < this.lines.length; ++item) {
            int part = 0;

            int x = x0;


            int[] split = this.breaks[item];
            PackedText line = this.lines[item];
            String text = line.getText();
            // With a custom mask char on the device, it is swapped for the default one before
            // measuring and drawing here.
            if (hasCustomMask && text != null) {
                text = Utils.replaceChar(text, deviceSettings.getMaskChar(), deviceSettings.getDefaultMaskChar());
            }
            String rawText = text;
            RecordIterator it = line.iterator();
            while (it.hasNext()) {

                if (it.hasFlagEight()) {
                    ++labelIndex;
                }

                if (it.getTypeBits() == 0) {
                    Font f = getFontFor(it);
                    if (g != null) {
                        g.setFont(f);
                    }

                    int off = it.getOffset();
                    int len = it.getLength();

                    while (true) {

                        // A record stays on this row when no breaks remain or its end lies before
                        // the next break. Otherwise the part up to that break is drawn, and the
                        // loop moves to a new row one font height lower.
                        boolean fits = split.length == 0 || part >= split.length || (off + len) < split[part];
                        int subLength = (fits) ? len : (split[part++] - off);

                        int textWidth = f.substringWidth(rawText, off, subLength);

                        if (g != null) {
                            if (it.hasFlagEight()) {
                                paintLabel(g, x, y, labelIndex, textWidth, f.getHeight());
                            }

                            g.drawSubstring(rawText, off, subLength, x, y, Graphics.TOP | Graphics.LEFT);
                            // paintLabel left the label font colour set; the normal text colour is
                            // restored for the next segment.
                            g.setColor(this.fontColor);
                        }

                        x += textWidth;
                        xMax = Math.max(xMax, x);

                        if (fits) {
                            break;
                        }

                        x = x0;
                        y += f.getHeight();
                        off += subLength;
                        len -= subLength;
                    }
                }

                it.next();
            }

            // Each item ends with a row of the base font's height, so every item starts on a new
            // row.
            y += this.font.getHeight();
        }

        if (g == null) {
            contentWidth = xMax - x0;
            contentHeight = y - y0;
        }
    }

    private void paintLabel(Graphics g, int x, int y, int labelIndex, int textWidth, int textHeight) {

        // The label whose index equals selectedLabelIndex gets the selected colours; the font
        // colour set last is the one the following drawSubstring uses.
        g.setColor(((labelIndex == this.selectedLabelIndex) ? this.selectedLabelBgColor : this.labelBgColor));
        g.fillRect(x, y, textWidth, textHeight);
        g.setColor((labelIndex == this.selectedLabelIndex) ? this.selectedLabelFontColor : this.labelFontColor);
    }
}
