/*
 * Draws a box of trip values in a screen area taken from a SlotAllocator, each value next to its
 * icon. The values are a clock time, distance to end, current speed, average speed and distance to
 * the next waypoint. update refreshes the labels from TripStats and recounts the visible lines, so
 * it must run before paint has text to draw. count is how many rows the box shows. When count is
 * below the number of visible lines, the last row cycles through the rest as advanceScroll moves
 * scroll. currentLabel returns a rotating info label from the first three entries only while count
 * is 0.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TripInfoBar {
    private Font font;
    /**
     * Per-line visibility flags indexed like labels; a line also needs a non-empty label to count
     * as visible.
     */
    private boolean[] visible;
    /**
     * When false, setSpeedVisible cannot change the current speed line.
     */
    private boolean speedAllowed;
    private final String[] labels;
    /**
     * Requested number of rows; paint stops after drawing this many.
     */
    private int count;
    /**
     * Overflow offset shown on the last row, from 0 to lineCount - count.
     */
    private volatile int scroll;
    private final Date date;
    private final Calendar calendar;
    private long lastSwitch;
    private final int iconWidth;
    private final NinePatchImage ninePatch;
    /**
     * Number of currently visible lines, refreshed by countLines.
     */
    private int lineCount;
    /**
     * Content width the allocated slot was sized for; wider content forces a new slot.
     */
    private int areaWidth;
    private int areaHeight;
    private boolean showCurrentTime;
    private static final int[] ICONS;
    /**
     * Label indices eligible for the rotating info label.
     */
    private static final int[] INFO_LINES;
    /**
     * Position in INFO_LINES of the current info label, or -1 when none is visible.
     */
    private int infoIndex;
    static {
        ICONS = new int[] { 82, 80, 83, 79, 81 };
        INFO_LINES = new int[] { 0, 1, 2 };
    }

    public TripInfoBar(final UiController controller, final NinePatchImage ninePatchImage) {
        super();
        this.infoIndex = -1;
        this.visible = new boolean[TripInfoBar.ICONS.length];
        this.speedAllowed = true;
        this.labels = new String[TripInfoBar.ICONS.length];
        this.date = new Date();
        this.calendar = Calendar.getInstance();
        this.ninePatch = ninePatchImage;
        for (int i = 0; i < this.visible.length; ++i) {
            this.visible[i] = true;
        }
        // iconWidth is the widest of all icons, so every label starts at the same x.
        int width = 0;
        for (int j = 0; j < TripInfoBar.ICONS.length; ++j) {
            width = Math.max(width, controller.getImage(TripInfoBar.ICONS[j]).getWidth());
        }
        this.iconWidth = width;
    }

    public void advanceScroll() {
        if (this.count != 0) {
            // Example: 5 visible lines with count 3 give an overflow of 2, so scroll cycles 0, 1,
            // 2, 0.
            final int overflown = this.lineCount - this.count;
            if (overflown > 0) {
                this.scroll = (this.scroll + 1) % (overflown + 1);
            }
        }
    }

    public String currentLabel(final TripStats tripStats) {
        String label = null;
        // Speed lines get a unit suffix appended; null is returned when rows are shown or no info
        // line is visible.
        if (this.count == 0 && this.infoIndex != -1) {
            final int labelIndex = TripInfoBar.INFO_LINES[this.infoIndex];
            final String value = this.labels[labelIndex];
            if (this.hasSpeedUnit(labelIndex)) {
                label = value + Messages.get(420);
            }
            else {
                label = value;
            }
        }
        return label;
    }

    public boolean hasSelection() {
        return 0 < this.count && this.count <= this.lineCount;
    }

    public void paint(final Graphics graphics, final UiController uiController, final SlotAllocator slotAllocator) {
        if (this.lineCount == 0) {
            return;
        }
        final Font labelFont = this.font;
        final Font suffixFont = Fonts.small;
        graphics.setColor(16777215);
        graphics.setFont(labelFont);
        int width = 0;
        final String suffix = Messages.get(276);
        for (int i = 0; i < this.visible.length; ++i) {
            if (this.isLineVisible(i)) {
                int lineWidth = labelFont.stringWidth(this.labels[i]);
                if (this.hasSpeedUnit(i)) {
                    lineWidth += suffixFont.stringWidth(suffix);
                }
                width = Math.max(width, lineWidth);
            }
        }
        // Labels start at 115% of the icon width; example: a 40 px icon gives a 46 px offset.
        final int labelOffsetX = this.iconWidth * 115 / 100;
        final int contentWidth = width + labelOffsetX;
        final int outerWidth = this.ninePatch.getOuterWidth(contentWidth);
        ClickArea area = slotAllocator.get(2);
        final int paddingLeft = this.ninePatch.getPaddingLeft();
        final int height = labelFont.getHeight();
        // A new slot is taken when none exists or the content grew. Slot 2 is released only when
        // the content grew, slot 3 is always released, and the height fits count rows.
        if (area == null || this.areaWidth < contentWidth) {
            if (this.areaWidth < contentWidth) {
                slotAllocator.release(2);
            }
            slotAllocator.release(3);
            this.areaHeight = this.ninePatch.getOuterHeight(height * this.count);
            area = slotAllocator.acquire(outerWidth, this.areaHeight, 2, 2);
            this.areaWidth = contentWidth;
        }
        // Right-aligns the content inside a slot sized for wider earlier content.
        final int minX = area.getMinX() + this.areaWidth - contentWidth;
        int minY = area.getMinY();
        // Anchor 20 is top-left.
        this.ninePatch.drawAnchored(graphics, minX, minY, outerWidth + 2 * paddingLeft, this.areaHeight, 20);
        minY += this.ninePatch.getPaddingTop();
        final int contentStartX = minX + paddingLeft;
        final int labelX = contentStartX + labelOffsetX;
        int line = 0;
        for (int i = 0; i < TripInfoBar.ICONS.length; ++i) {
            if (this.isLineVisible(i)) {
                final int y = minY + height * line;
                ++line;
                final boolean lastLine = line == this.count;
                // the last line cycles through the entries that do not fit
                if (lastLine && this.count < this.lineCount) {
                    // Moves i forward to the visible entry scroll places past it. Example: scroll
                    // 0 keeps i, and scroll 1 takes the next visible entry after i.
                    int skipped = 0;
                    for (int j = i; j < TripInfoBar.ICONS.length && skipped <= this.scroll; ++j) {
                        if (this.isLineVisible(j)) {
                            i = j;
                            ++skipped;
                        }
                    }
                }
                graphics.drawString(this.labels[i], labelX, y, 0);
                if (this.hasSpeedUnit(i)) {
                    graphics.setFont(suffixFont);
                    graphics.drawString(suffix, labelX + labelFont.stringWidth(this.labels[i]), y + (height - suffixFont.getHeight()) / 2, 0);
                    graphics.setFont(labelFont);
                }
                // Anchor 3 centres the icon horizontally and vertically within the icon column and
                // row.
                graphics.drawImage(uiController.getImage(TripInfoBar.ICONS[i]), contentStartX + this.iconWidth / 2, y + height / 2, 3);
                if (lastLine) {
                    return;
                }
            }
        }
    }

    /**
     * Entries 2 and 3 are the speeds and get the unit suffix.
     */
    private boolean hasSpeedUnit(final int index) {
        return index == 2 || index == 3;
    }

    private boolean isLineVisible(final int index) {
        final String label = this.labels[index];
        return this.visible[index] && label != null && label.length() != 0;
    }

    public void cycleCount() {
        // Example with 3 visible lines: 0, 1, 2, 3, 0.
        this.count = (this.count + 1) % (this.lineCount + 1);
    }

    public int getCount() {
        return this.count;
    }

    public void setFont(final Font font) {
        this.font = font;
    }

    public void update(final long timeShift, final TripStats tripStats) {
        final long currentTimeMillis = System.currentTimeMillis();
        boolean switchInfo = false;
        // The time label is refreshed and the info label advanced at most every five seconds; the
        // first call always does so, since lastSwitch starts at 0. Unless showCurrentTime is set,
        // the time left is added as seconds to give a clock time at the end.
        if (currentTimeMillis - this.lastSwitch > 5000L) {
            this.lastSwitch = currentTimeMillis;
            switchInfo = true;
            this.labels[0] = this.formatTime(currentTimeMillis + timeShift + (this.showCurrentTime ? 0 : (1000 * tripStats.getTimeLeft())));
        }
        this.labels[3] = this.formatSpeed(tripStats.getAverageSpeed());
        this.labels[2] = this.formatSpeed(tripStats.getCurrentSpeed());
        this.labels[1] = Messages.formatDistance(tripStats.getDistanceToEnd());
        this.labels[4] = Messages.formatDistance(tripStats.getDistanceToNext());
        if (switchInfo) {
            // Searches from the entry after the current one, wrapping around, for the first
            // visible info line, or -1 if none is visible. Example: infoIndex 2 gives base 3, so
            // the search starts at 0.
            final int base = this.infoIndex + 1;
            int newInfoIndex = -1;
            final int size = TripInfoBar.INFO_LINES.length;
            for (int i = 0; i < size; ++i) {
                final int index = (base + i) % size;
                if (this.isLineVisible(TripInfoBar.INFO_LINES[index])) {
                    newInfoIndex = index;
                    break;
                }
            }
            this.infoIndex = newInfoIndex;
        }
        this.countLines();
    }

    private String formatSpeed(final float velocity) {
        String text;
        // NaN or negative speeds give an empty label, which makes that line invisible.
        if (Float.isNaN(velocity) || velocity < 0.0f) {
            text = "";
        }
        else {
            text = Messages.formatNumber(velocity, 0).toString();
        }
        return text;
    }

    /**
     * Synchronized because the shared Date and Calendar are mutated; fields 11 and 12 are
     * HOUR_OF_DAY and MINUTE.
     */
    private synchronized String formatTime(final long time) {
        this.date.setTime(time);
        this.calendar.setTime(this.date);
        final StringBuffer sb = new StringBuffer();
        Utils.appendTwoDigits(sb, this.calendar.get(11)).append(':');
        Utils.appendTwoDigits(sb, this.calendar.get(12));
        return sb.toString();
    }

    private void countLines() {
        int lines = 0;
        for (int i = 0; i < TripInfoBar.ICONS.length; ++i) {
            if (this.isLineVisible(i)) {
                ++lines;
            }
        }
        this.lineCount = lines;
    }

    public void hideWaypoint() {
        this.visible[4] = false;
        this.countLines();
    }

    public void setValues(final int count, final boolean etaVisible, final boolean dstVisible, final boolean spdVisible, final boolean avsVisible, final boolean wptVisible) {
        // count is stored as given and not clamped to the visible line count.
        this.count = count;
        this.speedAllowed = spdVisible;
        this.visible[0] = etaVisible;
        this.visible[1] = dstVisible;
        this.visible[2] = spdVisible;
        this.visible[3] = avsVisible;
        this.visible[4] = wptVisible;
        this.countLines();
    }

    /**
     * Ignored unless speed was enabled in setValues; lines are recounted only when the flag
     * changes.
     */
    public void setSpeedVisible(final boolean visible) {
        if (this.speedAllowed) {
            final boolean changed = this.visible[2] != visible;
            this.visible[2] = visible;
            if (changed) {
                this.countLines();
            }
        }
    }

    public void enableEta() {
        // From the next time refresh on, the time label shows the current time without the time
        // left.
        this.showCurrentTime = true;
        if (!this.visible[0]) {
            this.visible[0] = true;
            this.countLines();
        }
    }
}
