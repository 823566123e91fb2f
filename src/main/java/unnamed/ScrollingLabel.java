/*
 * Draws a one-line label over a nine-patch icon: an optional image, a bracketed info string, and
 * text joined from street name and message. Text wider than its window scrolls. The label
 * registers with the app timer queue, each update advances scrollPos by 12, and if the last paint
 * scrolled it passes the text area to the parent via setBounds. Copies of the text are drawn 20
 * pixels apart so the loop wraps seamlessly. setIcon must run before setFont, updateLayout or
 * paint, because all three read the icon.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ScrollingLabel implements TimedTask {

    private final CanvasWidget parent;

    private String streetName;
    private String message;

    private String info;
    /**
     * Set while drawing, so window sizes computed between paints use the info width from the last
     * paint.
     */
    private int infoWidth;

    private String text;
    private int textWidth;
    private int windowWidth;
    private int scrollPos;
    private int height;

    private boolean sizeDirty;
    private boolean needsScroll;
    private boolean scrolling;

    /**
     * Holds 80 plus the icon's left padding and the image width; setSize uses the value from the
     * last updateLayout.
     */
    private int leftOffset;

    private Font font;

    private OverlayImage image;
    private NinePatchImage icon;

    ScrollingLabel(Font font, CanvasWidget parent) {
        this.font = font;
        this.parent = parent;
    }

    int getHeight() {
        return height;
    }

    private void updateHeight() {
        height = icon.getOuterHeight(font.getHeight());
        // Makes the next paint release screen slots 1 and 2 and acquire a new area.
        sizeDirty = true;
    }

    void setFont(Font font) {
        this.font = font;
        String txt = text;
        textWidth = font.stringWidth(txt != null ? txt : "");
        updateHeight();
    }

    void setInfo(String info) {
        this.info = info;
    }

    private void updateScrollPos() {
        // Start offset that puts the first copy at the window's left edge. For a window of 100
        // with no info and text of 150, this gives 100 % 170 = 100, and drawText then places the
        // text at 100 - 100 = 0.
        scrollPos = (windowWidth - infoWidth) % (textWidth + 20);
        needsScroll = textWidth > windowWidth - infoWidth;
    }

    private void updateTimer() {
        ListenerTimer timer = AppController.getInstance().getTimerQueue();
        if (needsScroll) {
            // Checked first so the label is not registered twice.
            if (!timer.hasListener(this)) {
                timer.addListener(this);
            }
        } else {
            timer.removeListener(this);
        }
    }

    void setMessage(String message) {
        this.message = message;
        rebuildText();
    }

    void setStreetName(String streetName) {
        this.streetName = streetName;
        rebuildText();
    }

    private void rebuildText() {
        StringBuffer sb = new StringBuffer();
        if (streetName != null) {
            sb.append(streetName);
        }
        if (message != null) {
            if (sb.length() > 0) {
                sb.append(" | "); // NON-NLS
            }
            sb.append(message);
        }
        String newText = sb.toString();
        if (text == null || !text.equals(newText)) {
            // An empty join is stored as null. Width, scroll offset and timer change only when the
            // text actually changes, and the timer is touched only once the canvas has a size.
            text = (newText.length() == 0) ? null : newText;
            textWidth = font.stringWidth(newText != null ? newText : "");
            updateScrollPos();
            if (parent.getCanvasWidth() != 0 && parent.getCanvasHeight() != 0) {
                updateTimer();
            }
        }
    }

    void updateLayout() {
        leftOffset = 80 + icon.getPaddingLeft() + (image != null ? image.getWidth() : 0);
        windowWidth = parent.getCanvasWidth() - leftOffset - 0;
        needsScroll = textWidth > getTextWindow();
        updateTimer();
    }

    void setSize(int w, int h) {
        windowWidth = Math.max(0, w - (leftOffset + 0));
        updateScrollPos();
        if (w != 0 && h != 0) {
            updateTimer();
        }
    }

    private void drawText(Graphics graphics, int y) {
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();
        infoWidth = 0;

        graphics.setColor(0xFFFFFF);
        if (info != null && info.length() > 0) {
            String infoString = new StringBuffer().append('[').append(info).append(']').toString();
            graphics.setFont(font);
            graphics.drawString(infoString,
                    leftOffset,
                    y,
                    Graphics.TOP | Graphics.LEFT);
            infoWidth = font.stringWidth(infoString) + 1;
        }

        String txt = text;
        if (txt != null && txt.length() > 0) {
            graphics.setFont(font);
            int actualStreetWindowSize = getTextWindow();
            int actualStreetNameLeftOffset = getTextLeft();

            // Text that fits is right-aligned to the canvas's right edge.
            if (textWidth <= actualStreetWindowSize) {
                // fits the label, draw it
                graphics.drawString(txt,
                        parent.getCanvasWidth() - 0,
                        y,
                        Graphics.TOP | Graphics.RIGHT);
            } else {
                // does not fit - scroll
                int pos = actualStreetWindowSize - (scrollPos % (textWidth + 20));
                graphics.setClip(actualStreetNameLeftOffset, 0, actualStreetWindowSize, height);
                int tmppos = pos;
                // Steps back whole periods until the first copy ends at or left of the window
                // start, then draws copies until past the window's right edge.
                while (tmppos + textWidth > 0) {
                    tmppos -= textWidth + 20;
                }
                while (tmppos < actualStreetWindowSize) {
                    graphics.drawString(txt, tmppos + actualStreetNameLeftOffset, y, Graphics.LEFT | Graphics.TOP);
                    tmppos += textWidth + 20;
                }
                // The caller's clip is restored so later drawing is not cut to the text window.
                graphics.setClip(cx, cy, cw, ch);
                scrolling = true;
            }
        }
    }

    void resumeScroll() {
        if (needsScroll) {
            ListenerTimer timer = AppController.getInstance().getTimerQueue();
            if (!timer.hasListener(this)) {
                timer.addListener(this);
            }
        }
    }

    @Override
    public long getTime() {
        return 1000;
    }

    @Override
    public void update() {
        if (!needsScroll) {
            AppController.getInstance().getTimerQueue().removeListener(this);
        }
        if (needsScroll) {
            // Masking keeps the offset non-negative if the sum overflows.
            scrollPos = (scrollPos + 12) & 0x7FFFFFFF;
            // Only a label that drew scrolling text since the last tick reports its text area to
            // the parent.
            if (scrolling) {
                int actualStreetNameLeftOffset = getTextLeft();
                parent.setBounds(actualStreetNameLeftOffset, 0, parent.getCanvasWidth() - actualStreetNameLeftOffset, height);
                scrolling = false;
            }
        }
    }

    void stopTimer() {
        AppController.getInstance().getTimerQueue().removeListener(this);
    }

    private int getTextWindow() {
        return windowWidth - infoWidth;
    }

    private int getTextLeft() {
        return leftOffset + infoWidth;
    }

    void paint(Graphics g) {
        int width = parent.getCanvasWidth() - 80;
        int height = getHeight();
        SlotAllocator screenManager = parent.getDisplayModel();

        if (sizeDirty) {
            sizeDirty = false;
            screenManager.release(1);
            screenManager.release(2);
        }

        ClickArea rect = screenManager.get(1);
        if (rect == null) {
            rect = screenManager.acquire(width, height, 2, 1);
        }

        icon.drawAnchored(g, rect.getMinX(), rect.getMinY(), width + icon.getMinWidth(), height, 0);

        if (image != null) {
            // The image is drawn at the icon's left padding, vertically at half the larger of the
            // label height and the image height.
            image.paint(g, rect.getMinX() + icon.getPaddingLeft(), rect.getMinY() + Math.max(height, image.getHeight()) / 2);
        }
        drawText(g, rect.getMinY() + icon.getPaddingTop());
    }

    void setIcon(NinePatchImage npp) {
        this.icon = npp;
        updateHeight();
    }

    void setImage(OverlayImage image) {
        this.image = image;
    }

    boolean hasMessage() {
        return message != null;
    }
}
