package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar {
    private int thumbLength; // Thumb length.
    private int thumbOffset; // Thumb offset.
    private boolean dragging; // Thumb dragging.

    private int scrollPos; // Scroller position.
    private int dragOffset; // Tap offset on thumb while dragging.
    private final Measurable container;

    public ScrollBar(Measurable container) {
        this.container = container;
    }

    public void draw(Graphics g, int x, int y, UiController ui) {
        drawTrack(g, x, y + thumbOffset, thumbLength, ui);
    }

    public static void drawTrack(Graphics g, int x, int y, int size, UiController ui) {
        Image end = ui.getImage(104);
        int endHeight = end.getHeight();
        g.drawImage(end, x, y, 0);  
        // Image 104 is drawn at both ends; the middle fill height is never negative.
        ui.drawImage(g, 104, 1, x, y + size - endHeight, 0);
        GradientPainter.draw(g, x, y + endHeight, Math.max(size - endHeight * 2, 0),
                ui.getImage(105));
    }

    public static int getWidth() {
        return 16;
    }

    public void update(boolean adjust) {
        int contentHeight = container.getViewportHeight();
        // How far the content (getWidth) exceeds the viewport; 0 or less means no scrolling.
        int overflow = container.getWidth() - contentHeight;

        if (overflow <= 0) {
            scrollPos = 0;
            thumbOffset = 0;
        } else {
            if (adjust) {
                // Keep position within list bounds.
                scrollPos = Math.min(Math.max(0, container.getSpacing(scrollPos)), overflow);
            }
            // Position to thumb travel: viewport 100, thumb 40, overflow 300 and position 150 give
            // 150 * 60 / 300 = 30.
            thumbOffset = Math.max(0, (scrollPos * (contentHeight - thumbLength)) / overflow);
        }
    }

    public void scrollBy(int yOffsetDelta) {
        // Clamped to 0..overflow; when the content fits, max(0, ...) makes it 0.
        scrollPos = Math.max(0, Math.min(scrollPos + yOffsetDelta, container.getWidth() - container.getViewportHeight()));
    }

    /**
     * Scroll to a thumb offset.
     *
     * @param t new thumb offset.
     * @return true if the thumb moved.
     */
    private boolean scrollTo(int t) {
        boolean changed;
        int contentHeight = container.getViewportHeight();
        int scrollSpace = contentHeight - thumbLength;

        t = Math.max(0, Math.min(t, scrollSpace));

        changed = thumbOffset != t;
        thumbOffset = t;
        // Inverse of update's mapping, from thumb offset back to scroll position.
        scrollPos = thumbOffset * (container.getWidth() - contentHeight) / scrollSpace;

        return changed;
    }

    /**
     * Begin scroller drag.
     *
     * @param  crd Coord at start of drag.
     * @return true if the thumb moved.
     */
    public boolean onPress(int crd) {
        int delta;
        // A press inside the thumb starts a drag. Elsewhere it steps one unclamped thumb length
        // (at least 1) toward the press.
        dragging = thumbOffset <= crd && crd < thumbOffset + thumbLength;

        if (dragging) {
            // Calculate tap offset on thumb.
            dragOffset = crd - thumbOffset;
            return false;
        } else {
            // Handle user clicks to move thumb.
            int height = container.getViewportHeight();
            delta = Math.max((height * height) / container.getWidth(), 1);

            return scrollTo(thumbOffset + (thumbOffset < crd ? delta : -delta));
        }
    }

    /**
     * While scroller dragging.
     *
     * @param  crd Coord at drag position.
     * @return true if the thumb moved.
     */
    public boolean onDrag(int crd) {
        // Ignored unless the press began on the thumb; keeps the original grab offset under the
        // pointer.
        return dragging && scrollTo(crd - dragOffset);
    }

    public void recalcThumb() {
        int height = container.getViewportHeight();
        int totalHeight = container.getWidth();
        // Thumb is at least 32 but never taller than the viewport: viewport 200, total 1000 gives
        // max(32, 40) = 40. A total of 0 gives 0.
        thumbLength = totalHeight == 0 ? 0 : Math.min(Math.max(32, (height * height) / totalHeight), height);
    }

    public int getScrollPos() {
        return scrollPos;
    }
}
