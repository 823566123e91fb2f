package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Controls the on-screen keyboard of a frame.
 */
public class KeyboardController {

    private VirtualKeypad pad;
    private final KeyProcessor screenHost;
    private final NavigationHandler listener;
    private GameFrame container;
    private int areaWidth;
    private int areaMaxHeight;
    private int frameHeight;
    private boolean active;
    private int lastKeyboardType;
    private boolean forceQwerty;
    private boolean pointerDown;

    /**
     * MODE_NONE is also the initial lastKeyboardType, so selecting it first does nothing.
     */
    public static int MODE_NONE = 0;
    public static int MODE_DEFAULT = 4;
    public static int MODE_ALTERNATE = 1;
    public static int MODE_TOUCH = 3;

    public KeyboardController(KeyProcessor host,
            NavigationHandler listener) {
        this.screenHost = host;
        this.listener = listener;
    }

    /**
     * Checks whether software keyboard is active now.
     *
     * @return <code>true</code> is it's active
     */
    public final boolean isActive() {
        return this.active;
    }

    /**
     * Sets the keyboard type.
     */
    public void setKeyboardType(int keyboardType) {
        applyKeyboardType(keyboardType, false);
    }

    /**
     * Rebuilds the pad only with a container that takes pointer events, and only when the type
     * differs from the last one or qwertyChanged is set.
     */
    public void applyKeyboardType(int keyboardType, boolean qwertyChanged) {
        if (!(container != null &&
              ((GameCanvas) this.container).hasPointerEvents()
            && (keyboardType != lastKeyboardType || qwertyChanged))) {
            return;
        }
        lastKeyboardType = keyboardType;
        active = keyboardType != MODE_NONE;
        // Clears the pressed state of the outgoing pad so no key is left marked pressed.
        if (pad != null && pad.pressedKey != null) {
            pad.pressedKey.pressed = false;
            pad.pressed = false;
            pad.dragged = false;
        }
        if (active) {
            // The touch pad is used unless qwerty is forced; otherwise a hard keyboard rules out
            // any pad.
            if (keyboardType == MODE_TOUCH && !forceQwerty) {
                pad = VirtualKeypad.createTouchPad(screenHost, this, listener);
                pad.layout(areaWidth, areaMaxHeight, frameHeight);
            } else if (!container.hasHardKeyboard()) {
                pad = VirtualKeypad.createPad(forceQwerty, keyboardType == MODE_ALTERNATE, screenHost, this, listener);
                pad.layout(areaWidth, areaMaxHeight, frameHeight);
            } else {
                // With a hard keyboard there is no pad, so painting, hits and height all report
                // none.
                active = false;
                pad = null;
            }
        }
        // Relayout follows every applied type, including MODE_NONE, which keeps the old pad but
        // marks it inactive.
        if (container != null) {
            container.relayout();
        }
    }

    public void flushChanges() {
        container.commitChanges();
    }

    /**
     * Stores the new geometry before re-applying, since pad layout reads these fields; geometry
     * alone does not pass the check in applyKeyboardType.
     */
    public void updateLayout(int areaWidth, int areaMaxHeight, int frameHeight, boolean forceQwerty) {
        boolean qwertyChanged = this.forceQwerty != forceQwerty;
        this.forceQwerty = forceQwerty;
        this.areaWidth = areaWidth;
        this.areaMaxHeight = areaMaxHeight;
        this.frameHeight = frameHeight;
        applyKeyboardType(lastKeyboardType, qwertyChanged);
    }

    /**
     * Assigns a new container for this keyboard.
     *
     * @param host the frame to be used for container
     */
    public void setContainer(GameFrame host) {
        container = host;
    }

    /**
     * Returns current vertical position of the pad.
     *
     * @return Y in pixels
     */
    public int getPadY() {
        // Requires a pad; unlike getPadHeight it does not check active.
        return pad.top;
    }

    /**
     * Returns current visible size of the pad.
     *
     * @return height in pixels
     */
    public int getPadHeight() {
        return active ? pad.getHeight() : 0;
    }

    /**
     * Paints this keyboard if it's visible
     */
    public final boolean paintIfVisible(Graphics g, int clipY, int clipHeight) {
        if (pad != null) {
            // Paints only if the pad starts above the clip bottom, e.g. clip 200 to 320 with top
            // 300 paints.
            if (active && pad.top < clipY + clipHeight) {
                pad.paint(g);
                return true;
            }
        }
        return false;
    }

    /**
     * Repaint a specified key.
     *
     * @param key the key object to repaint
     */
    public final void repaintRegion(KeyButton key) {
        ((Canvas) container).repaint(key.x, key.y, key.width, key.height);
    }

    /**
     * Repaints the container.
     */
    public void refresh() {
        container.repaintFrame();
    }

    /**
     * Checks whether a keyboard hit at a given point is possible.
     *
     * @param px X location in pixels
     * @param py Y location in pixels
     * @return <code>true</code> is a hit is possible
     */
    public final boolean isHit(int px, int py) {
        if (pad == null || !active) {
            return false;
        } else {
            return pad.contains(px, py);
        }
    }

    /**
     * Notifies keyboard that a pointer was pressed at some location.
     *
     * @param x location in pixels
     * @param y location in pixels
     * @return <code>true</code> if repaint required
     */
    public boolean onPointerPressed(int x, int y) {
        // Remembers whether the pad took the press; later pointer events reach the pad only then.
        return pointerDown = pad.pointerPressed(x, y);
    }

    /**
     * Notifies keyboard that a pointer was released at some location.
     *
     * @param x location in pixels
     * @param y location in pixels
     * @return <code>true</code> if repaint required
     */
    public boolean onPointerReleased(int x, int y) {
        if (pointerDown) {
            pointerDown = false;
            return pad.pointerReleased(x, y);
        }
        return false;
    }

    /**
     * Notifies keyboard that a pointer was dragged at some location.
     *
     * @param x location in pixels
     * @param y location in pixels
     * @return <code>true</code> if repaint required
     */
    public boolean onPointerDragged(int x, int y) {
        if (pointerDown) {
            // A false result from the pad ends the gesture, so later moves and the release are
            // ignored.
            return pointerDown = pad.pointerDragged(x, y);
        }
        return false;
    }

    /**
     * Notifies keyboard that a pointer was moved at some location.
     *
     * @param x location in pixels
     * @param y location in pixels
     * @return <code>true</code> if repaint required
     */
    public boolean onPointerMoved(int x, int y) {
        if (pointerDown) {
            return pointerDown = pad.pointerMoved(x, y);
        }
        return false;
    }

    /**
     * Returns a target of active keyboard.
     *
     * @return target where to send a key input
     */
    public KeyTarget getKeyboardTarget() {
        return pad != null ? pad.getTarget() : null;
    }

    /**
     * Called to dismiss the current keyboard.
     */
    public void dismiss() {
        if (pad != null) {
            // Repaints the frame only if the pad asks, but always repaints the host box.
            final boolean repaint = pad.dismiss();
            if (repaint) {
                container.repaintFrame();
            }
            screenHost.repaintBox();
        }
    }

    /**
     * Forwards a keyboard type to the screen host.
     *
     * @param keyboardType keyboard type to forward
     */
    public void forwardKeyboardType(int keyboardType) {
        screenHost.selectMap(keyboardType);
    }
}
