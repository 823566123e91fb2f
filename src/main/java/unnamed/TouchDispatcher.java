/*
 * Routes key and pointer input to a widget tree and its listeners, and paints that tree. A press
 * picks the widget under the point and keeps its handler, so drags and the release go to that same
 * handler until the release clears it. When no widget handler is found, the default handler gets
 * the event with the content root instead. Layout is redone to the screen size on widget paint
 * requests and size changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TouchDispatcher extends DefaultableFlagOption implements PaintListener {

    private final Widget content;
    private Widget focusedView;
    private ListItemListener activeHandler;
    private ListItemListener defaultHandler;
    private boolean touchActive;

    /**
     * Returned by getType; stays -64 until setPriority changes it.
     */
    private byte priority = -64;

    public TouchDispatcher(Widget contentView) {
        this.content = contentView;
        contentView.attach(this);
    }

    public void setHandler(ListItemListener handler) {
        this.defaultHandler = handler;
    }

    @Override
    public void keyPressed(int keyCode) {
        // Keys are ignored while a pointer is down, from pointerPressed until pointerReleased.
        if (!touchActive) {
            boolean handled = content.handleKey(keyCode);
            // The default handler sees a key only when the content did not consume it.
            if (!handled) {
                ListItemListener handler = defaultHandler;
                if (handler != null) {
                    handled = handler.isSelectable(content, keyCode);
                }
            }
        }
    }

    public void pointerPressed(int x, int y) {
        touchActive = true;
        focusedView = content.at(x, y);
        activeHandler = (focusedView != null) ? focusedView.getHandler() : null;
        if (activeHandler != null) {
            activeHandler.paintItem(focusedView, x, y);
        } else {
            // With no widget handler the gesture belongs to the default handler, which receives
            // the content root rather than a widget.
            focusedView = null;
            ListItemListener handler = defaultHandler;
            if (handler != null) {
                handler.paintItem(content, x, y);
            }
        }
    }

    public void pointerReleased(int x, int y) {
        touchActive = false;
        if (activeHandler != null) {
            activeHandler.onItemClick(focusedView, x, y);
            // Clearing both ends the gesture, so a later drag or release without a new press goes
            // to the default handler.
            activeHandler = null;
            focusedView = null;
        } else {
            ListItemListener handler = defaultHandler;
            if (handler != null) {
                handler.onItemClick(content, x, y);
            }
        }
    }

    /**
     * Drags reach the handler chosen at press time through onItemLongPress.
     */
    public void pointerDragged(int x, int y) {
        if (activeHandler != null) {
            activeHandler.onItemLongPress(focusedView, x, y);
        } else {
            ListItemListener handler = defaultHandler;
            if (handler != null) {
                handler.onItemLongPress(content, x, y);
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        if (content.isVisible()) {
            content.paint(g);
        }
    }

    public void paintRegion(Widget source, int x, int y, int width, int height) {
        repaintRegion(x, y, width, height);
    }

    public void paint(Widget source) {
        // Every widget paint request lays the whole content out over the full screen before
        // repainting.
        content.layout(new Rect(0, 0, getScreenWidth(), getScreenHeight()));
        repaint();
    }

    protected void onSizeChanged(int w, int h) {
        content.layout(new Rect(0, 0, w, h));
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    @Override
    public byte getType() {
        return priority;
    }

    private boolean searchSupported;

    /**
     * The stored flag is exactly what isModal reports.
     */
    public void setModal(boolean searchSupported) {
        this.searchSupported = searchSupported;
    }

    @Override
    public boolean isModal() {
        return searchSupported;
    }

}
