/*
 * Canvas that turns raw key codes into the program's own key numbers and passes them, along with
 * paint, pointer, size and visibility events, to the current Screen. Numeric keys 0–9 and * (codes
 * 0–10) are not sent on press but held in pressedKeys with a deadline one second ahead. Releasing
 * before the deadline sends a short press. While keys are held, the timer queue drives update,
 * which moves keys past their deadline into pendingKeys and posts this object to the UI
 * controller, whose run sends them with the 0x10000 long-press bit. setDelegate swaps the Screen
 * by detaching, hiding, attaching, resizing and showing, in that order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class KeyInputCanvas extends GameCanvas
    implements ScreenRequest, Runnable, TimedTask

{
    /**
     * Set non-null by the constructor and replaced only through setDelegate; every event method
     * forwards to it.
     */
    private Screen handler;
    /**
     * Maps a held numeric key (Integer) to its Long long-press deadline, or to a plain marker
     * Object once update has fired its long press; key callbacks and update both use it, always
     * while synchronized on the map.
     */
    private final Hashtable pressedKeys;
    /**
     * Keys whose long press is due, queued by update and taken one per run call from the front, so
     * they are sent in the order update queued them.
     */
    private final Vector pendingKeys;

    public KeyInputCanvas(Screen uiModel)
    {
        if (uiModel == null) {
            throw new NullPointerException();
        }

        pressedKeys = new Hashtable();
        pendingKeys = new Vector();

        handler = uiModel;
        super.requestResize();
        uiModel.attach(this);
    }

    private void dispatchKey(int keyCode) {
        handler.keyPressed(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        int transformedKeyCode = translateKeyCode(keyCode);
        // Auto-repeat is passed on only for codes 12–15, 26 and 27; every other code, numeric ones
        // included, is dropped.
        if (isNumericKey(transformedKeyCode) || !isNavigationKey(transformedKeyCode)) {
            return;
        }
        dispatchKey(transformedKeyCode);
    }

    protected void keyPressed(int keyCode) {
        try {
            AppController context = AppController.getInstance();
            context.getBacklightControl().scheduleCheck();
            int transformedKeyCode = translateKeyCode(keyCode);

            if (isNumericKey(transformedKeyCode)) {
                // numeric keys wait for release or for the long-press deadline
                Integer key = new Integer(transformedKeyCode);
                // A press at t = 5000 ms stores 6000, and becomes a long press on the first update
                // that runs after 6000.
                Long value = new Long(System.currentTimeMillis() + 1000L);
                boolean isFirst;
                synchronized (pressedKeys) {
                    // The timer listener is added only when the map goes from empty to one key, so
                    // holding two keys registers it once; pressing a key already held just
                    // replaces its deadline.
                    isFirst = pressedKeys.isEmpty();
                    pressedKeys.put(key, value);
                }
                if (isFirst) {
                    context.getTimerQueue().addListener(this);
                }
            } else {
                dispatchKey(transformedKeyCode);
            }
        } catch (Exception e) {
        }
    }

    protected void keyReleased(int keyCode) {
        try {
            int transformedKeyCode = translateKeyCode(keyCode);

            if (isNumericKey(transformedKeyCode)) {
                Integer key = new Integer(transformedKeyCode);
                Object value;
                boolean isEmpty;
                synchronized (pressedKeys) {
                    // remove yields the Long deadline if no long press fired yet, the marker
                    // Object if one did, or null if the press was never recorded.
                    value = pressedKeys.remove(key);
                    isEmpty = pressedKeys.isEmpty();
                }
                // The listener is removed once no key is held, which stops further update calls
                // from the queue.
                if (isEmpty) {
                    AppController.getInstance().getTimerQueue().removeListener(this);
                }
                // Only a key still holding its Long gets a short press, so a key already sent as a
                // long press is not sent a second time.
                if (value instanceof Long) {
                    dispatchKey(transformedKeyCode);
                }
            }
        } catch (Exception e) {
        }
    }

    public long getTime() { return 250L; }

    public void update() {
        // Expired keys are kept in ascending deadline order by insertion: deadlines 300, 100, 200
        // end as 100, 200, 300.
        Vector order = new Vector();
        Object dummyValue = new Object();
        long currentTime = System.currentTimeMillis();
        UiController controller = AppController.getInstance().getUi();
        synchronized (pressedKeys) {
            for (Enumeration e = pressedKeys.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                Object value = pressedKeys.get(key);
                if (value instanceof Long) {
                    long longValue = ((Long)value).longValue();
                    // Only keys strictly past their deadline and still holding a Long are taken;
                    // marked keys and keys within their second are skipped.
                    if (longValue < currentTime) {
                        boolean isEmpty = true;
                        int i, n;
                        for (i = 0, n = order.size(); i < n; ++i) {
                            Long orderedValue =
                                (Long)pressedKeys.get(order.elementAt(i));
                            if (longValue < orderedValue.longValue()) {
                                order.insertElementAt(key, i);
                                isEmpty = false;
                                break;
                            }
                        }
                        if (isEmpty) {
                            order.addElement(key);
                        }
                    }
                }
            }
            for (int i = 0, n = order.size(); i < n; ++i) {
                Object key = order.elementAt(i);
                // The marker stops later updates from firing this key again and tells keyReleased
                // not to send a short press.
                pressedKeys.put(key, dummyValue);
                synchronized (pendingKeys) {
                    pendingKeys.addElement(key);
                }
                // One posted run per key, matching the one entry just queued in pendingKeys.
                controller.postRunnable(this);
            }
        }
    }

    public void run() {
        try {
            int keyCode;
            synchronized (pendingKeys) {
                Integer intKey = (Integer)pendingKeys.firstElement();
                pendingKeys.removeElementAt(0);
                // 0x10000 marks a long press
                keyCode = intKey.intValue() | 0x10000;
            }
            dispatchKey(keyCode);
        } catch (Exception e) {
        }
    }

    private int translateKeyCode(int keyCode) {
        DevicePlatform resourceProvider =
            AppController.getInstance().getResourceProvider();
        // The platform mapping is tried first; only when it returns -1 do the keypad characters
        // and game actions apply: '7' gives 7, '*' 10, '#' 11, and UP, DOWN, LEFT, RIGHT, FIRE
        // give 12 to 16. An unmatched key stays -1.
        int code = resourceProvider.mapKeyCode(keyCode);
        if (code == -1) {
            switch (keyCode) {
            case '0': code = 0; break;
            case '1': code = 1; break;
            case '2': code = 2; break;
            case '3': code = 3; break;
            case '4': code = 4; break;
            case '5': code = 5; break;
            case '6': code = 6; break;
            case '7': code = 7; break;
            case '8': code = 8; break;
            case '9': code = 9; break;
            case '*': code = 10; break;
            case '#': code = 11; break;
            default:
                switch (super.getGameAction(keyCode)) {
                case Canvas.UP:    code = 12; break;
                case Canvas.DOWN:  code = 13; break;
                case Canvas.LEFT:  code = 14; break;
                case Canvas.RIGHT: code = 15; break;
                case Canvas.FIRE:  code = 16; break;
                }
            }
        }

        boolean ignoreSoftButtonsOnJp3 = false;

        return ignoreSoftButtonsOnJp3 ? -2 : code;
    }

    private boolean isNumericKey(int transformedKeyCode) {
        // Covers 0–9 plus 10 (*) but not 11 (#), so # is sent at once on press.
        return 0 <= transformedKeyCode && transformedKeyCode <= 10;
    }

    private boolean isNavigationKey(int transformedKeyCode) {
        return (transformedKeyCode == 26
                || transformedKeyCode == 27
                || transformedKeyCode == 12
                || transformedKeyCode == 13
                || transformedKeyCode == 14
                || transformedKeyCode == 15);
    }

    public static String getKeyLabel(int keyCode) {
        // The low 16 bits pick the base name and the 0x10000 bit adds message 272 as a prefix:
        // 0x10005 gives that text followed by "5".
        String keyName = getBaseKeyName(keyCode & 0xffff);
        if ((keyCode & 0x10000) != 0) {
            keyName = Messages.get(272) + keyName;
        }
        return keyName;
    }

    private static String getBaseKeyName(int keyCode) {
        switch (keyCode) {
        case  0: return "0";
        case  1: return "1";
        case  2: return "2";
        case  3: return "3";
        case  4: return "4";
        case  5: return "5";
        case  6: return "6";
        case  7: return "7";
        case  8: return "8";
        case  9: return "9";
        case 10: return "*";
        case 11: return "#";
        case 28: return Messages.get(247);
        case 16: return Messages.get(271);
        }
        // Codes without a label, such as 12–15, give an empty string.
        return "";
    }

    void triggerVibration() {
        // Vibration is given only on pointer-capable devices and only when the user setting is on;
        // a missing setting counts as off.
        boolean value = super.hasPointerEvents();
        if (value) {
            AppController context = AppController.getInstance();
            SettingsStore settings = context.getSession().getUserPointsRegistry();
            if (settings.getBoolean("settings.other.vibration", false)) {
                context.getResourceProvider().vibrateFeedback();
            }
        }
    }

    public void setFullScreenMode(boolean value) {
        super.setFullScreenMode(value);
    }

    protected void paintContent(Graphics g) {
        int x = g.getClipX();
        int y = g.getClipY();
        int w = g.getClipWidth();
        int h = g.getClipHeight();
        handler.paint(g);

        // restore the clip the handler may have changed
        g.setClip(x, y, w, h);
    }

    protected void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        handler.pointerPressed(x, y);
    }

    protected void onPointerReleased(int x, int y) {
        super.onPointerReleased(x, y);
        handler.pointerReleased(x, y);
    }

    protected void onPointerDragged(int x, int y) {
        super.onPointerDragged(x, y);
        handler.pointerDragged(x, y);
    }

    protected void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        handler.sizeChanged(w, h);
    }

    protected void hideNotify() {
        // The screen hides before the canvas does and, in showNotify, shows after it, so its
        // visibility stays inside the canvas's own.
        handler.hide();
        super.hideNotify();
    }

    protected void showNotify() {
        super.showNotify();
        handler.show();
    }

    public void setDelegate(Screen newHandler) {
    	Screen oldHandler = handler;
    	// Passing the current screen again returns at once instead of detaching and re-attaching
    	// it.
    	if (newHandler == oldHandler) return;

        oldHandler.detach();
        oldHandler.hide();
        newHandler.attach(this);
        // The new screen gets the current logical size before it is shown, since any earlier
        // onSizeChanged went to the old one.
        newHandler.sizeChanged(super.getLogicalWidth(), super.getLogicalHeight());
        newHandler.show();

        handler = newHandler;
        // Repaint so the new screen draws over what the old one left.
        this.repaint();
    }

    protected boolean consumesDrag(ValueSource event, int scalingFactor) {
        // The event counts as consumed only if both the base canvas and the screen accept it; &&
        // short-circuits, so the screen is not asked when the base declines.
        return (
            super.consumesDrag(event, scalingFactor)
            && handler.handleEvent(event, scalingFactor));
    }

    protected boolean consumesPress(ValueSource event, int scalingFactor) {
        return (
            super.consumesPress(event, scalingFactor)
            && handler.handleSecondaryEvent(event, scalingFactor));
    }

    protected boolean consumesRelease(ValueSource event, int scalingFactor) {
        return (
            super.consumesRelease(event, scalingFactor)
            && handler.handleTertiaryEvent(event, scalingFactor));
    }

    public Displayable getDisplayable() { return this; }
    public byte getKind() { return handler.getType(); }
    public boolean isActive() { return handler.isModal(); }
}
