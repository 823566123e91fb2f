/*
 * Base for screens that are shown on a KeyInputCanvas rather than being Displayables themselves.
 * attach binds a canvas and copies onto it the logical size, the commands, the title and the
 * full-screen mode. detach removes the commands and drops the canvas. While detached, calls that
 * would touch the canvas do nothing or return defaults. addCommand and setFullScreen still record
 * their value, so the next attach applies it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class Screen {

    /**
     * Logical width, copied from the canvas on attach and updated by sizeChanged; 0 before the
     * first attach.
     */
    private int width;

    private int height;

    /**
     * Kept across attachments, so each attach adds them to the new canvas and detach takes them
     * off the old one.
     */
    private final Vector commands = new Vector<Command>();

    private volatile boolean fullScreen;

    private volatile String title;

    /**
     * Null while detached. Each method copies it to a local first, so a concurrent detach cannot
     * null it between the check and the call.
     */
    private volatile KeyInputCanvas canvas;

    protected void keyPressed(int keyCode) {
    }

    protected abstract void paint(Graphics g);

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    void sizeChanged(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
        // Fields are set before the hook so an override can already read the new getScreenWidth
        // and getScreenHeight.
        onSizeChanged(newWidth, newHeight);
    }

    protected void onSizeChanged(int newWidth, int newHeight) {
    }

    protected void show() {
    }

    protected void hide() {
    }

    void attach(KeyInputCanvas canvas) {
        this.canvas = canvas;
        // The canvas must also be a GameCanvas and a Displayable, or these casts throw
        // ClassCastException.
        width = ((GameCanvas) canvas).getLogicalWidth();
        height = ((GameCanvas) canvas).getLogicalHeight();

        Enumeration items = commands.elements();
        while (items.hasMoreElements()) {
            ((Displayable) canvas).addCommand((Command) items.nextElement());
        }
        ((Displayable) canvas).setTitle(title);
        canvas.setFullScreenMode(fullScreen);
    }

    void detach() {
        KeyInputCanvas canvas = this.canvas;
        if (canvas != null) {
            Enumeration items = commands.elements();
            while (items.hasMoreElements()) {
                ((Displayable) canvas).removeCommand((Command) items.nextElement());
            }
        }
        // Cleared even when no canvas was attached.
        this.canvas = null;
    }

    public Displayable getDisplayable() {
        return canvas;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public void repaintRegion(int x, int y, int width, int height) {
        KeyInputCanvas canvas = this.canvas;
        if (canvas != null) {
            ((Canvas) canvas).repaint(x, y, width, height);
        }
    }

    public void repaint() {
        KeyInputCanvas canvas = this.canvas;
        if (canvas != null) {
            ((Canvas) canvas).repaint();
        }
    }

    public boolean isDoubleBuffered() {
        KeyInputCanvas canvas = this.canvas;
        if (canvas != null) {
            return ((Canvas) canvas).isDoubleBuffered();
        } else {
            // Reports true while detached.
            return true;
        }
    }

    public void repaintNow() {
        KeyInputCanvas canvas = this.canvas;
        if (canvas != null) {
            // Requests a full repaint and then blocks until the pending repaints have been
            // painted.
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    public void addCommand(Command cmd) {
        // Recorded even while detached, so a later attach still adds it.
        commands.addElement(cmd);
        KeyInputCanvas canvas = this.canvas;
        if (canvas != null) {
            ((Displayable) canvas).addCommand(cmd);
        }
    }

    public void setFullScreen(boolean mode) {
        // Stored first so that a later attach applies the mode even when no canvas is bound now.
        fullScreen = mode;
        KeyInputCanvas canvas = this.canvas;
        if (canvas != null) {
            canvas.setFullScreenMode(mode);
        }
    }

    protected final Boolean hasPointerEvents() {
        KeyInputCanvas canvas = this.canvas;
        if (canvas != null) {
            // Three-valued: null while detached, otherwise whether the canvas reports pointer
            // events.
            return ((GameCanvas) canvas).hasPointerEvents() ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return null;
        }
    }

    public void serviceRepaints() {
        KeyInputCanvas canvas = this.canvas;
        if (canvas != null) {
            ((Canvas) canvas).serviceRepaints();
        }
    }

    public boolean isShown() {
        KeyInputCanvas canvas = this.canvas;
        if (canvas != null) {
            return ((Displayable) canvas).isShown();
        } else {
            return false;
        }
    }

    public boolean handleEvent(ValueSource event, int scalingFactor) {
        return true;
    }

    public boolean handleSecondaryEvent(ValueSource event, int scalingFactor) {
        return true;
    }

    public boolean handleTertiaryEvent(ValueSource event, int scalingFactor) {
        return true;
    }

    public abstract byte getType();

    public abstract boolean isModal();
}
