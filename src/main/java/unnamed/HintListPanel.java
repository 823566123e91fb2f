package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Hint panel is used to display a list of hints
 * given the current hint input <code>match</code> and the
 * <code>dictionary</code> that hint data should be loaded from
 */
public final class HintListPanel extends WidgetScreen {
    /**
     * Static, so it is computed once from the style when the class loads.
     */
    private static int rowHeight = StyleDefaults.noInsets.lineHeight + StyleDefaults.halfWidth;

    private InputTextField editField;
    private HintDictionary dictionary;
    private InputTextField searchField;
    /**
     * Identity with this shared array means no search has run, and paint skips the list. A
     * zero-length result from the dictionary draws the empty label instead.
     */
    private final static ByteSlice[] NO_HINTS = new ByteSlice[0];
    private ByteSlice[] hints;
    private int listY, listX, listHeight, listWidth;
    private int dragStartY;
    private boolean dragged;
    /**
     * Scroll offsets are never positive: 0 shows the top and minScroll2 shows the bottom.
     */
    private int scrollOffset2, minScroll2;
    private int selectedIndex = -1;

    private TextWrapper emptyLabel = new TextWrapper(StyleDefaults.footerInsets, 1);

    // Variable-height layout
    private boolean variableHeight;
    private int[] columnOffsets;
    private int[] rowOffsets;

    // Matching mode
    private final Lookup matcherSettings;

    public HintListPanel(UiController parent) {
        super(parent, null);
        hints = NO_HINTS;

        // Create internal widgets for hint input box
        searchField = new InputTextField(parent, "", "", KeyboardController.MODE_NONE);
        searchField.setEnabled(false);
        addWidget(searchField);

        // Set the correct labels
        setRightLabel(Messages.get(411));
        setLeftLabel(Messages.get(60));
        visible = false;

        // Fetch the matching settings
        matcherSettings = AppController.getInstance().getRegistryLoader().getLocaleSettings();
    }

    // Make sure clipping is within bounds
    private void clampScroll() {
        // Scrolls just far enough to bring the selected row fully into view; with no valid
        // selection it returns to the top. Example with fixed rows of 20 and listHeight 100: index
        // 6 ends at 140, so the offset becomes -40.
        if (selectedIndex == -1 || selectedIndex >= hints.length) {
            scrollOffset2 = 0;
        } else if (variableHeight) {
            // Check if top is occluded
            int selY = rowOffsets[selectedIndex];
            if (selY + scrollOffset2 < 0) {
                scrollOffset2 = -selY;
            }
            // Check if bottom is occluded
            else if (selY + rowHeight + scrollOffset2 > listHeight) {
                scrollOffset2 = Math.min(0, listHeight - selY - rowHeight);
            }
        } else {
            // Check if top is occluded
            if ((selectedIndex * rowHeight + scrollOffset2) < 0) {
                scrollOffset2 = -selectedIndex * rowHeight;
            }
            // Check if bottom is occluded
            else if ((selectedIndex + 1) * rowHeight + scrollOffset2 > listHeight) {
                scrollOffset2 = Math.min(0, listHeight - (1 + selectedIndex) * rowHeight);
            }
        }

        applyBounds();
    }

    // Attach to the new field
    public void attach(GameFrame frame, InputTextField field) {
        this.editField = field;
        this.dictionary = editField.getSuggestions();
        searchField.copyFrom(field);

        // Refresh hint data
        refreshHints();
        frame.setScreen(this);
    }

    // Refresh hint data
    private void refreshHints() {
        String word = searchField.getWord();
        String str = searchField.getText().trim();
        // Every hint is shown when the text is empty or is exactly the current word. Otherwise
        // hints are filtered by the word in lower case, and with no word the list is empty.
        boolean all = str.equals(word) || (str.length() == 0 && word == null);
        ByteSlice[] ary = NO_HINTS;

        if (all || word != null) {
            String match = (word != null ? word.toLowerCase() : null);
            System.currentTimeMillis();
            ary = dictionary.findHints(match, all, matcherSettings);
        }

        // Hint reference
        hints = ary;
        // Clearing the offsets makes layoutRows rebuild them for the new hints.
        rowOffsets = null;
        columnOffsets = null;

        // Update the scroll
        scrollOffset2 = 0;
        minScroll2 = Math.min(0, listHeight - hints.length * StyleDefaults.noInsets.lineHeight);
        selectedIndex = -1;

        // Update the layout
        layoutRows();
        applyBounds();
    }

    protected void layoutContent(int displayWidth, int displayHeight) {
        // The gap is removed on both sides; the height also leaves room for one KeyProcessor row.
        int gap = (StyleDefaults.gapSize << 1);
        width = displayWidth - gap;
        height = displayHeight - gap - KeyProcessor.rowHeight;

        // Position the search field
        searchField.setInnerX(searchField.getPaddingLeft());
        searchField.setWidth(width - searchField.getPaddingLeft() - searchField.getPaddingRight());
        searchField.setInnerY(searchField.getPaddingTop());
        searchField.setHeight(searchField.getPrefHeight());

        // Position list data
        listX = searchField.getPaddingLeft() + StyleDefaults.zeroInsetSize;
        listY = searchField.getInnerY() + searchField.getHeight() + StyleDefaults.columns;
        listHeight = height - listY;
        listWidth = width - (listX << 1);

        // Reset scroll properties
        scrollOffset2 = 0;
        minScroll2 = Math.min(0, listHeight - contentHeight());

        // Wrap empty label
        emptyLabel.wrap(Messages.get(406), width - (width >> 2));

        // Layout the rows
        variableHeight = true;
        columnOffsets = null;
        rowOffsets = null;
        layoutRows();
    }

    /**
     * Ignores reordering, so the search field keeps its place.
     */
    public void setWidgetIndex(BaseWidget widget, int index) { }

    protected void onExit() {
        focused = null;
        scrollOffset2 = 0;
        searchField.setSelectOnFocus(false);
        setWidgetFocus(searchField, false);
        refreshHints();
    }

    protected void onEnter() {
        hints = NO_HINTS;
    }

    protected boolean isCancelable() {
        editField.setSelectOnFocus(false);
        editField.repaint();
        repaintAll();
        return true;
    }

    /**
     * Copies the search text back into the edited field. onHide and onRight also come through
     * here, so hiding the panel keeps the typed text.
     */
    protected boolean isConfirmable() {
        // Save the word
        editField.copyFrom(searchField);
        editField.setSelectOnFocus(false);
        editField.repaint();
        onKeyType(KeyboardController.MODE_NONE);
        repaintAll();
        return true;
    }

    protected void onHide() {
        isConfirmable();
    }

    public void onStart() {
        searchField.setText("");
        refreshHints();
    }

    public void onChar(char ch) {
        hints = NO_HINTS;

        // Reflow the layout
        layoutRows();
        applyBounds();

        // Handle the key
        searchField.onCharTyped(ch);
    }

    protected void onRepeatKey(boolean multitap) {
        searchField.onKeyLeft(multitap);
    }

    protected void onLeft(boolean multitap) {
        if (multitap && !layoutManager.isBusy()) {
            super.onLeft(multitap);
        }
    }

    protected void onRight() {
        // If we have selected an entry, apply that
        if (selectedIndex != -1 && selectedIndex < hints.length) {
            searchField.replaceWord(hints[selectedIndex].getText());
            searchField.commitWord();
            refreshHints();
        } else if (!layoutManager.isBusy()) {
            isConfirmable();
        }
    }

    protected void onPress() {
        refreshHints();
    }

    protected void onUp(boolean multitap) {
        if (hints.length > 0) {
            if (selectedIndex == -1) {
                selectedIndex = 0;
            } else {
                // Wraps at both ends. Example with 5 hints: 4 goes to 0 here, and 0 goes to 4 in
                // onDown.
                selectedIndex = (selectedIndex + 1) % hints.length;
            }

            clampScroll();
        }
    }

    protected void onDown(boolean multitap) {
        if (hints.length > 0) {
            if (selectedIndex == -1) {
                selectedIndex = 0;
            } else {
                selectedIndex = (hints.length + selectedIndex - 1) % hints.length;
            }

            clampScroll();
        }
    }

    // Apply bounds to the current set of widgets
    private void applyBounds() {
        setBounds(listX, listY, listWidth + StyleDefaults.thinBorder, listHeight);
    }

    protected void onSoftLeft(boolean multitap) {
        searchField.onKeyDown(multitap);
    }

    protected void onSoftRight(boolean multitap) {
        searchField.onKeyUp(multitap);
    }

    protected boolean handlePress(int x, int y) {
        // Converts to panel coordinates by removing the origin and the widget scroll; super
        // receives them back in screen coordinates.
        x -= originX;
        y -= (originY + scrollOffset);

        // Check if within the list
        if (x >= listX && y >= listY && x < (listX + listWidth) && y < listY + listHeight) {
            // Record where the click was initiated
            dragStartY = y;
            dragged = false;

            // Get the value where the press is happening
            selectedIndex = hintIndexAt(x, y);
            applyBounds();
            return true;
        }

        // Check if within the child widgets
        return super.handlePress(x + originX, y + originY + scrollOffset);
    }

    protected void handlePressHold(int x, int y) {
        x -= originX;
        y -= (originY + scrollOffset);

        // Check if within the list
        if (x >= listX && y >= listY && x < (listX + listWidth) && y < listY + listHeight) {
            // Dragging moves the list by the pointer delta, clamped to [minScroll2, 0]. dragStartY
            // is reset so each move applies only the new delta.
            scrollOffset2 = Math.max(Math.min(0, scrollOffset2 + y - dragStartY), minScroll2);
            dragStartY = y;
            dragged = true;
            applyBounds();
        }
    }

    protected void handleRelease(int x, int y) {
        // Sanity check
        if (!(selectedIndex >= 0 && selectedIndex < hints.length)) {
            return;
        }

        x -= originX;
        y -= (originY + scrollOffset);

        // Check if within the list
        if (x >= listX && y >= listY && x < (listX + listWidth) && y < listY + listHeight) {
            // Check if dragged
            if (!dragged) {
                // Only a tap without dragging picks the hint; a drag only scrolls.
                searchField.replaceWord(hints[selectedIndex].getText());
                searchField.commitWord();
                refreshHints();
            }
        } else {
            super.handleRelease(x + originX, y + originY + scrollOffset);
        }
    }

    /**
     * clipRect only narrows the caller's clip, so the clip is restored with setClip after the
     * hints are drawn.
     */
    protected void paintWidgets(Graphics g, int clipX, int clipY, int clipWidth, int clipHeight) {
        super.paintWidgets(g, clipX, clipY, clipWidth, clipHeight);

        // Nothing to paint
        if (hints == NO_HINTS) {
            return;
        }

        // Check for overlap with clip region
        if ((listY < clipY + clipHeight) && (listY + listHeight > clipY) &&
             (listX < clipX + clipWidth) && (listX + listWidth > clipX)) {
            // Draw the rows
            g.setColor(StyleDefaults.blackLine);

            // Draw the empty label
            if (hints.length == 0) {
                emptyLabel.drawAt(g, width - emptyLabel.getWidth() >> 1, listY + (listHeight - emptyLabel.getHeight() >> 1));
            } else {
                // Clip to the list
                g.clipRect(listX, listY, listWidth + StyleDefaults.thinBorder, listHeight);

                // Draw the hints
                paintHints(g);

                // Restore the clip
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }

    // Return the index of the hint at given integer offset
    private final int hintIndexAt(int x, int y) {
        // A point is in a hint's cell when it lies inside that hint's row, right of its column
        // start, and before the next hint on the same row. Points past every cell map to the last
        // index. With no hints the scan returns 0 and the fixed layout returns -1, so callers
        // check the range.
        y -= (scrollOffset2 + listY);

        // Variable-height layout: find the hint whose cell contains the point
        if (variableHeight) {
            // Get the row index
            int offset = 0;
            for (offset = 0; offset < (hints.length - 1); ++offset) {
                // Point inside this hint's cell
                if (y >= rowOffsets[offset] && rowOffsets[offset] > (y - rowHeight) &&
                     x >= columnOffsets[offset] && (rowOffsets[offset + 1] != rowOffsets[offset] ||
                     columnOffsets[offset + 1] > x)) {
                    return offset;
                }
            }

            return offset;
        }

        // Simple list returns direct value otherwise
        return Math.min(hints.length - 1, Math.max(0, y / rowHeight));
    }

    private final int contentHeight() {
        // In the wrapped layout this returns listHeight, so minScroll2 stays 0 until layoutRows
        // finds the real bottom.
        if (variableHeight) {
            return listHeight;
        } else {
            return hints.length * rowHeight;
        }
    }

    // Actually paint the hint list
    private final void paintHints(Graphics g) {
        // Draw variable height entries
        if (variableHeight) {
            // Draw starting at the scroll offset
            for (int i = 0; i < hints.length; ++i) {
                // Paint the highlight
                if (i == selectedIndex) {
                    g.setColor(StyleDefaults.grayLine);
                    g.fillRect(listX + columnOffsets[i], listY + scrollOffset2 + rowOffsets[i],
                                StyleDefaults.noInsets.stringWidth(hints[i].getText()), rowHeight);
                }

                g.setColor((i == selectedIndex ? StyleDefaults.whiteLine : StyleDefaults.blackLine));
                StyleDefaults.noInsets.drawString(g, hints[i].getText(), listX + columnOffsets[i],
                                                        listY + scrollOffset2 + rowOffsets[i] + (rowHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
            }
        } else {
            // Draw starting at the scroll offset
            for (int i = 0, y = listY + scrollOffset2; y < height && i < hints.length; y += rowHeight, ++i) {
                if (i == selectedIndex) {
                    g.setColor(StyleDefaults.grayLine);
                    g.fillRect(listX, y, listWidth, rowHeight);
                }

                g.setColor((i == selectedIndex ? StyleDefaults.whiteLine : StyleDefaults.blackLine));
                StyleDefaults.noInsets.drawString(g, hints[i].getText(), listX, y + (rowHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
            }
        }

        // Draw the scroller
        if (minScroll2 < 0) {
            g.setColor(StyleDefaults.greyText);
            // The indicator shows the visible share of the list. Example: listHeight 100 and
            // minScroll2 -100 give a bar 50 tall, and offset -50 puts its top at 25. This runs
            // only when minScroll2 < 0, so there is no division by zero.
            int indHeight = (listHeight * listHeight) / (listHeight - minScroll2);
            int indY = ((listHeight - indHeight) * scrollOffset2) / minScroll2;
            g.fillRect(listX + listWidth, listY + indY, StyleDefaults.thinBorder, indHeight);
        }
    }

    // Lay out the hints in wrapped rows, filling the column and row offsets
    private void layoutRows() {
        // Rebuilds only after the offsets were cleared.
        if (columnOffsets == null) {
            // Update the variable rows
            int r0 = 0;
            columnOffsets = new int[hints.length];
            rowOffsets = new int[hints.length];

            // Compute the rows
            for (int i = 0, col = 0; i < hints.length; ++i) {
                String hint = hints[i].getText();
                // Each hint takes its text width plus four spaces.
                int width = StyleDefaults.noInsets.stringWidth(hint) + (StyleDefaults.noInsets.spaceWidth << 2);

                // Not enough room for this word, start the next line
                if ((col + width) > listWidth && col > 0) {
                    // A hint wraps when it would overflow, unless it is first on its row, so a
                    // hint wider than the list gets a row of its own.
                    r0 += rowHeight;
                    col = 0;
                }

                columnOffsets[i] = col;
                rowOffsets[i] = r0;
                col += width;
            }

            // Update the scroll
            minScroll2 = hints.length == 0 ? 0 : Math.min(0, listHeight - (rowOffsets[rowOffsets.length - 1] + rowHeight));
        }
    }
}
