package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This class handles key input by the user. Text keys cycle through the
 * characters of the active key map, other keys are forwarded as actions.
 */
public class KeyProcessor implements Runnable, TimedTask {
	// Key map indexes
	private static final int MODE_ENGLISH = 1;
	private static final int MODE_ENGLISH_NUMERIC = 2;
	private static final int MODE_RUSSIAN = 3;
	private static final int MODE_NUMERIC = 4;
	private static final int MODE_TOUCH = 5;
    
	/**
	 * Index 0 stays null and means no map; text keys count as text only while mapIndex is not 0.
	 */
	public final KeyMap[] keyMaps = new KeyMap[6];

    // Needed for rendering the popup
	public final static int rowHeight = StyleDefaults.hintFont.lineHeight + 1;
	public final static int boxHeight = StyleDefaults.smallFont.inkHeight << 1;

	private GameFrame frame;
	private ListenerTimer timer;
	private long lastKeyTime;
	private int activeKey = -1;
	private int cycleIndex;
	private KeyMap currentMap = null;
	private int mapIndex = 0;
	private boolean touchMode;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private boolean cycleEnabled = true;
	private final NavigationHandler factory;

	KeyProcessor(ListenerTimer timer, NavigationHandler factory) {
		this.factory = factory;
		this.timer = timer;
		initMaps();
    }

    public void attachFrame(GameFrame frame) {
		this.frame = frame;
		// Touch frames start on the touch map, others on MODE_ENGLISH_NUMERIC.
		selectMap(factory.isTouchFrame(frame.screenMode) ? MODE_TOUCH : MODE_ENGLISH_NUMERIC);
    }

	/**
	 * Commits the pending character first, so switching maps never leaves a half-cycled key.
	 * Repaints only when the map actually changes.
	 */
	public final synchronized void selectMap(int option) {
		commitPending();

        if (mapIndex != option) {
			KeyMap[] maps = this.keyMaps;
			mapIndex = option;
            currentMap = maps[option];
			if (frame != null) frame.repaintKeys();
        }
    }

	/**
	 * Commit whatever was being typed
	 */
	public final synchronized void commitPending() {
        if (activeKey != -1) {
            activeKey = -1;
            frame.clearPending();
        }
    }

	/**
	 * Let the timer commit the pending character
	 */
	public final synchronized void scheduleCommit() {
        // With no map selected, no commit timer is started.
        if (mapIndex != 0) {
			timer.addListener(this);
        }
    }


    private final synchronized void handleMapKey(int keyCode, boolean isRepeat, boolean fromTouch, boolean autoCommit) {
        // Navigate key maps
		if (!fromTouch &&  currentMap.isCharsetChangeKey(keyCode)) {
			// The charset key only switches maps and sends nothing; touch input never switches
			// maps this way.
			selectMap(nextIndex(mapIndex));
            return;
        }

        // Make sure we have the correct key map in the case if this was initiated or cancelled by touch
		currentMap = (fromTouch ? frame.touchHandler.getCurrentMap() : keyMaps[mapIndex]);

        // Allow for the 0.5 second window
        lastKeyTime = System.currentTimeMillis();

        // A new character starts when a different key is pressed or the key has a single
        // character, but only with autoCommit. Otherwise the press falls to the repeat or cycle
        // branches.
        if ((activeKey != keyCode || currentMap.getCharCount(keyCode) == 1) && autoCommit) {
            if (activeKey != -1) {
                // If there was a pending character, commit it before starting
				// new one
				frame.clearPending();

				if (fromTouch) { // when typing from the touch keyboard, commit the word as well
					frame.touchHandler.flush();
					currentMap = (fromTouch ? frame.touchHandler.getCurrentMap() : keyMaps[mapIndex]);
				}
            }

            // Mark this as a current key
            activeKey = keyCode;

            // Select the first character
            cycleIndex = 0;

            // Send it
			frame.sendChar(currentMap.getCharAt(activeKey, cycleIndex));
        } else if (isRepeat) {
			// On a held key, touch input sends the key's last character. A hardware key sends the
			// numeric map's first character, unless the cycle already sits on the last character;
			// then nothing is sent.
			if (fromTouch || cycleIndex == currentMap.getCharCount(activeKey) - 1) {
				// Touch screen case; use the last character of the key
	            if (fromTouch) frame.sendChar(currentMap.getCharAt(keyCode, currentMap.getCharCount(activeKey) - 1));
            } else {
				// Key case; send the first character of the numeric map
	            frame.sendChar(keyMaps[MODE_NUMERIC].getCharAt(activeKey, 0));
            }
        } else {
            // Pick the new key
            if (activeKey == keyCode) {
				// Cycle the key; if this is the first key,
				// the index is zero
				cycleIndex = (cycleIndex + 1) % currentMap.getCharCount(activeKey);
            } else {
                // A different key restarts the cycle at its first character without clearing the
                // pending one.
                cycleIndex = 0;
                activeKey = keyCode;
            }

			// Send the character out
			frame.sendChar(currentMap.getCharAt(activeKey, cycleIndex));
		}

	    frame.repaintKeys();
	}

	/**
	 * Default implementation for key press handler.
	 * Called from GameCanvas to handle all key presses.
	 */
	public final void keyPressed(int keyCode, boolean isRepeat, boolean fromTouch, boolean autoCommit) {
		touchMode = fromTouch;
        // With no map selected, every key takes the action path.
        if (isTextKey(keyCode) && mapIndex != 0) {
			handleMapKey(keyCode, isRepeat, fromTouch, autoCommit);
		} else {
            commitPending();

			// Game actions take precedence; other keys map to an action code, or -1 when unknown.
			int action = frame.getGameAction(keyCode);
            if (action != 0) { // if this is a game action
				frame.sendGameAction(action, isRepeat);
			} else {
				frame.sendChar(mapToAction(keyCode), isRepeat);
            }
        }
	}

	/**
	 * Default implementation for key released handler
	 */
	public final void keyReleased(int keyCode) {
        if (isTextKey(keyCode)) {
            // Releasing a text key starts the commit timer, except for the charset key.
            if (mapIndex != 0 && !currentMap.isCharsetChangeKey(keyCode)) {
                scheduleCommit();
            }
        } else {
			// Forward the game action or the mapped key
			int action = frame.getGameAction(keyCode);
			if (action != 0) {
				frame.releaseGameAction(action);
			} else {
				frame.releaseChar(mapToAction(keyCode));
            }
        }
    }

    /**
     * Checks to see if this key is handled by the key maps
     */
    private boolean isTextKey(int keyCode) {
		// Negative codes, codes below 0x14, and 0x7F are treated as action keys.
		return keyCode >= 0x14 && keyCode != 0x7F;
    }

    private final int mapToAction(int keyCode) {
		// Map platform key actions to frame actions
		switch (AppController.getInstance().getResourceProvider().mapKeyCode(keyCode)) {
			// Platform-mapped codes are checked before raw key codes.
			case 21: return 3;
			case 22: return 0;
			case 23: return 1;
		}

        switch (keyCode) {
            case -8:
            case 8:
            case -9:
            case 127:
            case -16:
                return 2;
            case 10:
                return 5;
        }

        return -1;
	}

	/**
	 * Implements the callback for both timer and key processor events
	 */
	public void run() {
        // We are done with the last character, commit whatever we had cached
        if (touchMode) {
			frame.touchHandler.flush();
		}
        frame.clearPending();
	    frame.repaintKeys();
    }

	public long getTime() {
		return 500;
	}

    /**
     * Polled every 500 ms. With nothing pending it unregisters. A single-character key, or 500 ms
     * without a press, ends the pending character and hands it to the frame. Each press in
     * handleMapKey updates lastKeyTime and so extends the window.
     */
    public synchronized void update() {
        // Have pending activity?
        if (activeKey == -1) {
			timer.removeListener(this);
        } else if (currentMap.getCharCount(activeKey) == 1 || System.currentTimeMillis() >= lastKeyTime + 500) {
			// Idle; erase...
			activeKey = -1;
			frame.notifyRepeat(this);
		}
    }

    /**
     * Returns the index of the next key map, or the same one if cycling is disabled
     */
    private final int nextIndex(int index) {
		// Check map cycling
		if (!cycleEnabled) {
            return index;
        }

        // Advance the index
		index = (index + 1) % 5;
        // Cycles through 1 to 4 and skips 0, so map 0 and MODE_TOUCH are never reached here.
        // Example: 4 becomes 0, then 1.
        return Math.max(index, 1);
    }

    /** Initialize mappings for symbol keys **/
    private final void initMaps() {
		keyMaps[0] = null;
        keyMaps[MODE_ENGLISH] = factory.getSymbolKeys();
        keyMaps[MODE_RUSSIAN] = factory.getNavKeys();
        keyMaps[MODE_ENGLISH_NUMERIC] = factory.getControlKeys();
        keyMaps[MODE_NUMERIC] = factory.getNumericKeys();
		keyMaps[MODE_TOUCH] = factory.getSoftKeys();
    }

    public final void paint(Graphics g) {
        // Sanity check
        if ((currentMap == null) || (activeKey < 0) || (boxWidth == 0)) {
			return;
		}

        // Get the current set of characters
        char[] chars = currentMap.getChars(activeKey);
        int charCount = currentMap.getCharCount(activeKey);
        // Centers the character row inside the box.
        int x = boxX + ((boxWidth - StyleDefaults.smallFont.charsWidth(chars, 0, charCount)) >> 1);

        // Draw the box
        g.setColor(StyleDefaults.inputBackgroundColor);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(StyleDefaults.inputTextColor);
        g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);

        // Draw the letters before this one
		if (cycleIndex > 0) {
            // Characters before, at and after cycleIndex are drawn separately so the current one
            // gets its own color.
            g.setColor(StyleDefaults.inputBorderColor);
			StyleDefaults.smallFont.drawChars(g, chars, 0, cycleIndex, x, boxY + (boxHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
            x += StyleDefaults.smallFont.measureChars(chars, 0, cycleIndex);
        }

        // Draw the current letter
        g.setColor(StyleDefaults.inputTextColor);
		StyleDefaults.smallFont.drawChar(g, chars[cycleIndex], x, boxY + (boxHeight >> 1), Graphics.LEFT | Graphics.VCENTER);

        // Draw the letters after this one
		if (cycleIndex < charCount - 1) {
            g.setColor(StyleDefaults.inputBorderColor);
			x += StyleDefaults.smallFont.measureChar(chars[cycleIndex]);
			StyleDefaults.smallFont.drawChars(g, chars, cycleIndex + 1, charCount - cycleIndex - 1, x, boxY + (boxHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
        }
	}

	public void hideBox() {
		boxWidth = 0;
	}

	public void showBox(int x, int y, int minWidth) {
		if (currentMap == null) {
			boxWidth = 0;
		} else {
			// Calculate width
			boxWidth = Math.max(minWidth, StyleDefaults.smallFont.charsWidth(currentMap.getChars(activeKey), 0, currentMap.getCharCount(activeKey)) + (StyleDefaults.itemPadding << 1));
			// The box is centered on x and kept inside the canvas. Example: x 10 and width 40 give
			// -10, which is clamped to 0.
			boxX = x - (boxWidth >> 1);
			if (boxX < 0) {
				boxX = 0;
			} else if (boxX + boxWidth > ((GameCanvas) frame).getLogicalWidth()) {
				boxX = ((GameCanvas) frame).getLogicalWidth() - boxWidth;
			}
			boxY = y;

			// Repaint
			repaintBox();
		}
	}

	public void repaintBox() {
		((Canvas) frame).repaint(boxX, boxY, boxWidth, boxHeight);
	}

	public final boolean paintHint(Graphics g, int x, int y, int w) {
		// No data--don't paint
		if (currentMap == null) {
			return false;
		}
        
		// Save the clip
		int cx = g.getClipX();
		// The clip is saved because clipRect only narrows it, and it is restored before returning.
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();

        // Create clip
		g.clipRect(x, y, w, rowHeight);

        // Draw mode name and letter choices
        char[] chars = currentMap.getChars(activeKey);
        int charCount = currentMap.getCharCount(activeKey);
		x += StyleDefaults.itemPadding;

        // Get the name
		g.setColor(StyleDefaults.hintTextColor);
		StyleDefaults.hintFont.drawString(g, currentMap.name, x, y, Graphics.TOP | Graphics.LEFT);

        // Characters are drawn only while a key is pending; otherwise only the map name shows.
        if (activeKey != -1) {
            // Advance
			x += StyleDefaults.hintFont.stringWidth(currentMap.name) + StyleDefaults.itemPadding;

            // Draw the letters before this one
			if (cycleIndex > 0) {
				StyleDefaults.hintFont.drawChars(g, chars, 0, cycleIndex, x, y + (rowHeight >> 1), Graphics.LEFT | Graphics.VCENTER);

				// Increment
				x += StyleDefaults.hintFont.measureChars(chars, 0, cycleIndex);
            }

            // Draw the current letter
			g.setColor(StyleDefaults.accentColor);
			StyleDefaults.hintFont.drawChar(g, chars[cycleIndex], x, y + (rowHeight >> 1), Graphics.LEFT | Graphics.VCENTER);

            // Draw the letters after this one
			if (cycleIndex < charCount - 1) {
				g.setColor(StyleDefaults.hintTextColor);
				x += StyleDefaults.hintFont.measureChar(chars[cycleIndex]);
				StyleDefaults.hintFont.drawChars(g, chars, cycleIndex + 1, charCount - cycleIndex - 1, x, y + (rowHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
	        }
        }

        // Draw the line
		g.drawLine(0, rowHeight - 1, w, rowHeight - 1);

        // Reset the clip
		g.setClip(cx, cy, cw, ch);

        return true;
    }

	public String toString() {
		return "KeyProcessor";
	}
}
