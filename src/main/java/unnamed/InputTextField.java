package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Self-drawn text field, optionally with dictionary proposals, and two modes
 * of entry: text box and dictionary.
 */
public class InputTextField extends BaseWidget {

	/** Contents of this text field. */
	protected StringBuffer buffer;

	/** Text caret position. */
	protected int cursorPos = 0;

	/** Horizontal text scrolling offset. */
	protected int scrollOffset = 0;

	/** Whether the character at the cursor has just been typed and is not committed yet. */
	protected boolean justTyped = false;

	/** Whether the contents of this field are selected. */
	protected boolean selectAll = false;

	/** Whether the field should select contents once it's focused. */
	protected boolean selectOnFocus = true;

	/** Minimal width of this field expressed in columns of letter W in current font. */
	protected int columns = 1;

	/** String that appears when this control is empty. */
	protected String hint;

	/** Full-screen text entry box. */
	protected TextBox textBox = null;

	/** Background and frame painter. */
	private final NinePatchImage painter;

	/** Opened word list popup. */
	private HintListPanel suggestionPopup;

	/** Whether this control can be used. */
	private boolean enabled = true;

	/** Proposals dictionary. */
	protected final HintDictionary suggestions;

	/**
	 * Creates an entry field without dictionary.
	 *
	 * @param ui user interface owning this field
	 * @param text initial text
	 * @param hint text shown when the field is empty
	 * @param keyboardType type of keyboard to use
	 */
	public InputTextField(UiController ui, String text, String hint, int keyboardType) {
		this(ui, text, hint, keyboardType, null);
	}

	/**
	 * Creates an entry field.
	 *
	 * @param ui user interface owning this field
	 * @param text initial text
	 * @param hint text shown when the field is empty
	 * @param keyboardType type of keyboard to use
	 * @param suggestions
	 * optional dictionary proposals (null for none)
	 */
	public InputTextField(UiController ui, String text, String hint, int keyboardType, HintDictionary suggestions) {
		super(ui);
		this.hint = hint;
		action = keyboardType;
		setText(text);
		this.suggestions = suggestions;
		painter = new NinePatchImage(23, ui);
	}

	public int getPrefHeight() {
		// Room for two text lines, plus the frame and padding the painter adds around the content.
		return painter.getOuterHeight(StyleDefaults.zeroInset.lineHeight << 1);
	}

	public int getPrefWidth() {
		// Content width is columns times the width of 'W'. For example, 10 columns with an 8 px
		// 'W' give 80 px before the frame is added.
		int w = StyleDefaults.zeroInset.charWidth('W')*columns;
		return painter.getOuterWidth(w);
	}

	protected void paint(Graphics g, boolean focused) {
		// The caller's clip is saved here and restored at the end, because the clip is narrowed
		// below.
		int saveClipX = g.getClipX();
		int saveClipY = g.getClipY();
		int saveClipW = g.getClipWidth();
		int saveClipH = g.getClipHeight();
		painter.drawAnchored(g, innerX, innerY, width, height, 0);
		int clipWidth = painter.contentWidthFor(width);
		int x1 = innerX + painter.getPaddingLeft();
		// Stops the text clip at the bottom of the caller's clip, so drawing never reaches past
		// it.
		int clipHeight = Math.min(height, saveClipY + saveClipH - innerY);
		// Include cursor in the clipped region
		g.clipRect(x1 - 1, innerY, clipWidth + 1, clipHeight);
		if (focused || buffer.length() > 0) {
			String text = buffer.toString();
			// Pixel offset of the caret from the start of the text. The min keeps substring in
			// range if cursorPos is past the end.
			int cursor = StyleDefaults.zeroInset.stringWidth(text.substring(0,
					Math.min(text.length(), cursorPos)));
			// Adjust horizontal text offset to place the cursor in clip boundary
			if (cursor < -scrollOffset) {
				// scrollOffset is zero or negative. Here the caret lies left of the visible part,
				// so the text scrolls until the caret sits at the left edge.
				scrollOffset = -cursor;
			} else if (cursor > clipWidth-scrollOffset) {
				// The caret lies right of the visible part, so the text scrolls left. For example,
				// clipWidth 100 and caret at 130 give an offset of -30.
				scrollOffset = clipWidth - cursor;
			}
			x1 += scrollOffset;
			if (selectAll && focused) {
				// Highlight the whole text
				g.setColor(StyleDefaults.shadeColor);
				g.fillRect(x1, innerY + ((height - StyleDefaults.zeroInset.lineHeight) >> 1),
						StyleDefaults.zeroInset.stringWidth(text), StyleDefaults.zeroInset.lineHeight + 2);
				g.setColor(StyleDefaults.textColor);
			} else {
				g.setColor(StyleDefaults.backColor);
			}
			// Draw text buffer contents and vertically center it.
			StyleDefaults.zeroInset.drawString(g, text, x1, innerY + (height >> 1) + 1, Graphics.VCENTER | Graphics.LEFT);
			// The caret is hidden while a typed character is still pending, or while everything is
			// selected.
			if (focused && !justTyped && !selectAll) {
				// Draw the cursor
				cursor += x1 - 1;
				// Centres a caret of ink height vertically in the field.
				int y = innerY + ((height - StyleDefaults.zeroInset.inkHeight) >> 1);
				g.setColor(StyleDefaults.warnColor);
				g.drawLine(cursor, y, cursor, y + StyleDefaults.zeroInset.inkHeight);
			}
		} else {
			// Display a hint when empty
			g.setColor(StyleDefaults.shadowAlt);
			StyleDefaults.innerInsets.drawString(g, hint, x1,
					innerY + (height >> 1) + 1, Graphics.VCENTER | Graphics.LEFT);
		}
		// Restore graphics clip
		g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
	}

	public final boolean handleKeyEvent(boolean type, boolean cantMove) {
		// Every key event is consumed; the method is final, so subclasses cannot change this.
		return true;
	}

	/**
	 * A typed character stays at cursorPos with justTyped set, and the caret does not move. A
	 * further key replaces that character until isSelected commits it.
	 */
	public boolean onCharTyped(char key) {
		// clear the control before writing, when in selection mode
		if (selectAll) {
			// When everything is selected, the typed character replaces the whole contents.
			buffer = new StringBuffer();
			cursorPos = 0;
			selectAll = false;
		}
		if (cursorPos < buffer.length()) {
			if (justTyped) {
				// Replace the character typed last
				buffer.setCharAt(cursorPos, key);
			} else {
				buffer.insert(cursorPos, key);
			}
		} else {
			buffer.append(key);
		}
		justTyped = true;
		repaint();
		return true;
	}

	public boolean isSelected() {
		// Commit the character typed last
		if (justTyped) {
			justTyped = false;
			// Move cursor past the typed character
			++cursorPos;
			// An enabled field opens an entry mode, and a disabled one only the proposals. The
			// field repaints itself only when nothing was opened.
			if (enabled ? !chooseEntryMode(true) : !openSuggestions()) {
				repaint();
			}
		}
		return true;
	}

	/**
	 * Opens dictionary proposals if possible.
	 *
	 * @return if field has dictionary attached and accepted this command.
	 */
	private boolean openSuggestions() {
		// Proposals need a dictionary and are not offered while the text box is open. The popup is
		// created once and reused.
		if (suggestions != null && textBox == null) {
			if (suggestionPopup == null) {
				suggestionPopup = new HintListPanel(ui);
			}
			suggestionPopup.attach(parent.getLayoutManager(), this);
			return true;
		}
		return false;
	}

	public boolean onKeyDown(boolean watchFocused) {
		// At the start of the text the key is left to the caller. A selection is dropped before
		// the caret moves.
		if (cursorPos == 0) {
			return false;
		}
		if (selectAll) {
			selectAll = false;
			repaint();
		} else {
			--cursorPos;
			repaint();
		}
		return true;
	}

	public boolean onKeyUp(boolean watchFocused) {
		// At the end of the text the key is left to the caller, unless a non-empty selection can
		// be dropped.
		if (cursorPos == buffer.length()) {
			if (selectAll && cursorPos != 0) {
				selectAll = false;
				repaint();
				return true;
			} else {
				return false;
			}
		}
		++cursorPos;
		repaint();
		return true;
	}

	public boolean onKeyLeft(boolean watchFocused) {
		// Clears the field when all is selected or when watchFocused is set. Otherwise it deletes
		// the character before the caret.
		if (selectAll || watchFocused) {
			buffer = new StringBuffer();
			cursorPos = 0;
			selectAll = false;
			repaint();
		} else if (buffer.length() > 0 && cursorPos > 0) {
			buffer.deleteCharAt(--cursorPos);
			repaint();
		}
		return true;
	}

	public boolean onKeyRight(boolean watchFocused) {
		if (watchFocused) {
			chooseEntryMode(false);
		} else if (enabled) {
			suppress();
		}
		return true;
	}

	public boolean isEmpty() {
		chooseEntryMode(true);
		return true;
	}

	/**
	 * Opens the dictionary proposals or the text box, depending on the
	 * requested mode and the input mode of the layout.
	 */
	private boolean chooseEntryMode(boolean dictionaryMode) {
		// The layout's input mode flips the request. Native mode with dictionaryMode opens the
		// text box; native mode without it opens the proposals.
		return parent.getLayoutManager().isNativeInputMode()
				!= dictionaryMode ? openSuggestions() : showTextBox();
	}

	public final void setText(String text) {
		// A null text throws here, since StringBuffer needs a string. The caret goes to the end.
		buffer = new StringBuffer(text);
		cursorPos = buffer.length();
	}

	public final String getText() {
		return buffer.toString();
	}

	public final String getWord() {
		if (buffer.length() == 0) {
			return null;
		}
		// Pulls a caret that is past the end back onto the text.
		if (cursorPos > buffer.length()) {
			cursorPos = buffer.length();
		}
		// Find word boundaries
		int from = cursorPos;
		int to = cursorPos;
		// A word is a run of characters above a space; spaces and control characters bound it. For
		// example, "foo bar" with the caret at 5 yields "bar".
		while (from > 0 && buffer.charAt(from - 1) > ' ') {
			--from;
		}
		while (to < buffer.length() && buffer.charAt(to) > ' ') {
			++to;
		}
		if (to > from) {
			// word has been found, note that the cursor may be in the middle
			char[] dst = new char[to - from];
			buffer.getChars(from, to, dst, 0);
			return new String(dst);
		} else {
			return null;
		}
	}

	public final void replaceWord(String text) {
		if (buffer.length() == 0) {
			// Put word, place cursor after it
			buffer.append(text);
			cursorPos = buffer.length();
		} else {
			// Find word boundaries
			int from = cursorPos;
			int to = cursorPos;
			while (from > 0 && buffer.charAt(from - 1) > ' ') {
				--from;
			}
			while (to < buffer.length() && buffer.charAt(to) > ' ') {
				++to;
			}
			// word, if any, has to be removed
			if (to > from) {
				buffer.delete(from, to);
			}
			// Replace word with new text, cursor will be after replacement
			buffer.insert(from, text);
			cursorPos = from + text.length();
		}
		if (cursorPos - 1 > 0 && buffer.charAt(cursorPos - 1) > ' ') {
			// Add a space after the word if there is none, move cursor past it.
			if (cursorPos == buffer.length() || buffer.charAt(cursorPos) > ' ') {
				buffer.insert(cursorPos, ' ');
			}
			++cursorPos;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void release() {
		super.release();
		// Select contents unless disabled for this one focus
		selectAll = selectOnFocus;
		// Resetting the flag makes setSelectOnFocus(false) last for only one focus.
		selectOnFocus = true;
		cursorPos = buffer.length();
	}

	protected void loadSettings(int val, int value) {
		super.loadSettings(val, value);
		selectAll = false;
		// Move cursor to the pointer location
		int i = 0;
		String text = getText();
		// x of the pointer relative to the start of the text area.
		int clientX = val - innerX - StyleDefaults.zeroInsetSize;
		// Stops at the first prefix wider than the pointer x. With 6 px characters and clientX 14,
		// the widths are 0, 6, 12 and 18, so cursorPos becomes 3. Empty text gives 0.
		while (i < buffer.length() &&
				StyleDefaults.zeroInset.substringWidth(text, 0, i) <= clientX) {
			++i;
		}
		cursorPos = i;
		repaint();
	}

	protected void onPointerUp(int val, int y, boolean dragAction) {
		if (isFocusable()) {
			chooseEntryMode(true);
		} else if (enabled) {
			suppress();
		}
	}

	protected void onPointerDown(int val, int y) {
		chooseEntryMode(false);
	}

	/**
	 * Engages the text input dialog.
	 *
	 * @return true if the text box has been opened.
	 */
	private final boolean showTextBox() {
		if (textBox == null) {
			// At most one text box is open at a time. Its capacity is at least 40 characters, or
			// the current length if longer.
			textBox = new TextBox(hint, getText(), Math.max(40, buffer.length()), TextField.ANY);
			textBox.addCommand(ui.okCommand);
			textBox.addCommand(ui.backCommand);
			ui.getScreenHost().show(new InputFormCommandListener(this,
					textBox, (byte) 127));
			return true;
		} else { // text box is already open
			return false;
		}
	}

	/**
	 * Tells if the field should select contents once it's focused.
	 *
	 * @param selectOnFocus true if field should select text on focus event.
	 */
	/**
	 * Ends the word put in by replaceWord: no character is pending.
	 */
	public final void commitWord() {
		justTyped = false;
		repaint();
	}

	/**
	 * The full-screen text box was closed: show the field's text again.
	 */
	final void closeTextBox() {
		selectAll = false;
		repaintArea();
	}

	public final void setSelectOnFocus(boolean selectOnFocus) {
		this.selectOnFocus = selectOnFocus;
	}

	/**
	 * Initializes this field from another field instance. Variables of this
	 * object will be overwritten.
	 *
	 * @param control owner of data variables to copy from.
	 */
	public final void copyFrom(InputTextField control) {
		// The buffer is copied, not shared. justTyped, selectOnFocus, the dictionary and any open
		// text box are not copied.
		buffer = new StringBuffer(control.buffer.toString());
		cursorPos = control.cursorPos;
		selectAll = control.selectAll;
		hint = control.hint;
		action = control.action;
	}

	public final HintDictionary getSuggestions() {
		return suggestions;
	}

	/**
	 * Sets whether this control can be used.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	static UiController getUi(InputTextField field) {
		return field.ui;
	}
}
