/*
 * Breaks text into lines that fit a pixel width and draws them with one font and alignment. wrap
 * splits the text at line breaks through Messages.splitLines, tokenizes each line on spaces, tabs
 * and form feeds, and packs the words through appendWord and flushLine, which collect positioned
 * lines in pendingLines before they are moved into lines. draw paints only the lines that overlap
 * the clip, so wrap must run before draw for anything to appear.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextWrapper {

	private static final NamedOffset[] EMPTY_LINES = new NamedOffset[0];

	/**
	 * Wrapped lines with their top offsets in ascending order; empty until a wrap produces lines.
	 */
	private NamedOffset[] lines = EMPTY_LINES;
	private Vector pendingLines;
	public final MeasuredFont font;
	public final int alignment;
	private final int spaceWidth;
	private int currentWidth;
	private int totalHeight = 0;
	private int maxWidth = 0;
	private int lineLimit = Integer.MAX_VALUE;

	public TextWrapper(MeasuredFont font, int alignment) {
		pendingLines = new Vector();
		this.font = font;
		spaceWidth = font.stringWidth(" ");
		this.alignment = alignment;
	}

	public final void drawAt(Graphics g, int x, int y) {
		g.translate(x, y);
		draw(g);
		g.translate(-x, -y);
	}

	public final void draw(Graphics g) {
		int top = g.getClipY();
		int bottom = top + g.getClipHeight();
		for (int i = 0; i < lines.length; i ++) {
			// Offsets grow line by line, so the first line starting below the clip ends the loop.
			if (lines[i].offset > bottom) {
				return;
			}
			// Skips lines that end above the clip, allowing one line height of margin.
			if (lines[i].offset < top - font.lineHeight) {
				continue;
			}
			// Any other alignment draws nothing; HCENTER anchors at half the wrap width, e.g. 60
			// for width 120.
			switch (alignment) {
				case Graphics.LEFT:
					font.drawString(g, lines[i].name, 0,
									lines[i].offset, Graphics.TOP | alignment);
					break;
				case Graphics.HCENTER:
					font.drawString(g, lines[i].name, maxWidth >> 1,
									lines[i].offset, Graphics.TOP | alignment);
					break;
				case Graphics.RIGHT:
					font.drawString(g, lines[i].name, maxWidth,
									lines[i].offset, Graphics.TOP | alignment);
			}
		}
	}

	public final int wrap(String text, int width) {
		maxWidth = width;
		// A width narrower than one space, or null text, gives no lines and height 0.
		if (width < spaceWidth || text == null) {
			lines = EMPTY_LINES;
			totalHeight = 0;
			return totalHeight;
		}
		currentWidth = 0;
		totalHeight = 0;
		String[] lines = Messages.splitLines(text);
		boolean overflow = false;
		loop:
		for (int i = 0; i < lines.length; i ++) {
			StringBuffer line = new StringBuffer(100);
			Tokenizer t = new Tokenizer(lines[i], " \t\f");
			while (t.hasMoreTokens()) {
				if (!appendWord(line, t.nextToken())) {
					overflow = true;
					break loop;
				}
			}
			flushLine(line);
		}
		this.lines = new NamedOffset[pendingLines.size()];
		pendingLines.copyInto(this.lines);
		pendingLines.removeAllElements();
		// When wrapping stopped early, "..." is appended to the last kept line to show that text
		// was cut.
		if (overflow && this.lines.length > 0) {
			StringBuffer line = new StringBuffer();
			NamedOffset last = this.lines[this.lines.length - 1];
			last.name = line.append(last.name).append("...").toString();
		}
		return totalHeight;
	}

	public final int getHeight() {
		return totalHeight;
	}

	public final int getWidth() {
		return maxWidth;
	}

	private boolean flushLine(StringBuffer line) {
		if (line.length() > 0) {
			pendingLines.addElement(new NamedOffset(line.toString(), totalHeight));
		}
		line.delete(0, line.length());
		currentWidth = 0;
		// Every call adds one line height, even for an empty line, so blank input lines still take
		// space. The result tells whether another line fits under lineLimit: with lineHeight 10
		// and lineLimit 25, the first call checks 10 <= 15 and passes, and the second checks 20 <=
		// 15 and fails.
		return (totalHeight += font.lineHeight) <= lineLimit - font.lineHeight;
	}

	private boolean appendWord(StringBuffer line, String s) {
		int w = font.stringWidth(s);
		// A word wider than the whole width is halved recursively, e.g. a 9-character word into 4
		// and 5 characters, until each piece fits or is one character.
		if (w > maxWidth && s.length() > 1) {
			int div = s.length() >> 1;
			return appendWord(line, s.substring(0, div))
					&& appendWord(line, s.substring(div));
		}
		// Starts a new line when the word would overrun the current one; a failed flush stops the
		// whole wrap.
		if (currentWidth + w > maxWidth && !flushLine
				(line)) {
			return false;
		}
		if (currentWidth > 0) {
			line.append(' ');
			currentWidth += spaceWidth;
		}
		line.append(s);
		currentWidth += w;
		return true;
	}
}
