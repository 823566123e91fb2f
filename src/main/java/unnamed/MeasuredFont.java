package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Caches fonts together with their measured ink metrics
 * 
 */
public final class MeasuredFont
{

	/**
	 * Shared cache keyed by the Font object; entries are never removed, so each distinct Font is
	 * measured only once.
	 */
	private static final Hashtable fonts = new Hashtable();

	public static final MeasuredFont getFont(final int pstyle, final int size)
	{
		final Font f = Font.getFont(Font.FACE_PROPORTIONAL, pstyle, size);

		return getInstance(f);
	}

    public static final MeasuredFont getInstance(final Font font)
	{
		MeasuredFont f = (MeasuredFont)fonts.get(font);

		if (f == null)
		{
			fonts.put(font, f = new MeasuredFont(font));
		}

		return f;
	}

	private final Font font;

	public final int inkHeight;

	public final int lineHeight;

	public final int halfLineHeight;

	public final int baseline;

    private final int topOffset;

	public final int spaceWidth;

	/**
	 * Measures the vertical ink extent by drawing 'I' and 'j' white on black in an offscreen image
	 * and scanning it row by row.
	 */
	private MeasuredFont(final Font font)
	{
		this.font = font;

		// The wider of the two glyphs sets the image width, so neither is cut off.
		final int w = Math.max(font.charWidth('I'), font.charWidth('j'));
		this.lineHeight = font.getHeight();
		this.halfLineHeight = lineHeight >> 1;

		final Image testImg = Image.createImage(w, lineHeight);
		final Graphics g = testImg.getGraphics();

		// clean canvas
		g.setColor(0x000000);
		g.fillRect(0, 0, w, lineHeight);

		// stamp white
		g.setColor(0xFFFFFF);
		g.setFont(font);
		g.drawChar('I', 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawChar('j', 0, 0, Graphics.TOP | Graphics.LEFT);

		final int[] row = new int[w];
		boolean empty = true;
		int top = 0;
		int bottom = lineHeight;

		for (int y = 0; y < lineHeight; ++y)
		{
			testImg.getRGB(row, 0, w, 0, y, w, 1);

			int c = 0;

			int x = 0;
			while (x < w)
			{
				// Alpha is masked off; any non-black pixel in the row counts as ink.
				c |= row[x] & 0x00FFFFFF;
				++x;
			}
			// top is the first row with ink; bottom is the first blank row after it, or lineHeight
			// if the ink reaches the last row or none is found.
			if (empty)
			{
				if (c != 0)
				{
					empty = false;
					top = y;
				}
			}
			else
			{
				if (c == 0)
				{
					bottom = y;
					break;
				}
			}
		}
        inkHeight = bottom - top;

		// Moves the ink so it starts ceil(slack / 2) rows down. Example: lineHeight 15, top 3,
		// inkHeight 10 gives slack 5, so 2 - 3 + 1 = 0.
		topOffset = ((((lineHeight - inkHeight) >> 1) - top) + ((lineHeight - inkHeight) & 1));
		baseline = font.getBaselinePosition() + topOffset;

		this.spaceWidth = font.charWidth(' ');
	}

    public final void drawString(final Graphics g, String s, int x, int y, int anchor)
    {
        if (s != null)
        {
            // Text drawing does not accept VCENTER, so TOP is used instead and y moves up half a
            // line, keeping y as the vertical center.
            if ((anchor & Graphics.VCENTER) != 0)
            {
                anchor &= ~Graphics.VCENTER;
                anchor |= Graphics.TOP;

                y += topOffset - halfLineHeight;
            }
            else if ((anchor & Graphics.BASELINE) != 0)
            {
                // baseline needs no adjustment
            }
            else
            {
                y += topOffset;
            }
            g.setFont(font);
            g.drawString(s, x, y, anchor);
        }
    }

    public final void drawChars(final Graphics g, final char[] chars, final int off,
									   final int len, int x, int y, int anchor)
    {
        if (chars != null)
        {
            // save y and anchor, then do y adjustments
            final int oldY = y;
            final int oldFlags = anchor;
            if ((anchor & Graphics.VCENTER) != 0)
            {
                anchor &= ~Graphics.VCENTER;
                anchor |= Graphics.TOP;

                y += topOffset - halfLineHeight;
            }
            else if ((anchor & Graphics.BASELINE) != 0)
            {
                // baseline needs no adjustment
            }
            else
            {
                y += topOffset;
            }
            g.setFont(font);
            for (int i = off; i < (len + off); ++i)
            {
                final char c = chars[i];

                // Spaces go through drawSpace with the caller's y and anchor, since it does its
                // own vertical placement.
                if (c == 32)
                {
                    drawSpace(g, c, x, oldY, oldFlags); // hack!!!
                }
                else g.drawChar(c, x, y, anchor);
                x += measureChar(c);
            }
        }
    }

    public final int measureChars(final char[] c, final int pos, final int len)
    {
        int r = 0;

        for (int i = pos; i < pos + len; i++)
        {
            r += measureChar(c[i]);
        }
        return r;
    }

    /**
     * This is the advance drawChars uses. stringWidth and charsWidth use plain font widths, so the
     * two disagree when spaces are present.
     */
    public int measureChar(final char c)
    {
        // a space is drawn as a visible mark as wide as 'c'
        return (c == ' ')?font.charWidth('c') : font.charWidth(c);
    }

    public void drawChar(final Graphics g, final char c, final int x, final int y, final int anchor)
    {
        if (c == ' ')
        {
            drawSpace(g, c, x, y, anchor);
        }
        else
        {
            g.setFont(font);
            drawGlyph(g, c, x, y, anchor);
        }
    }

    /**
     * Draws a bracket: a line charWidth('c') - 2 wide with ticks inkHeight / 4 tall at both ends.
     * Example: 'c' width 8 and inkHeight 12 give a 6-pixel line and 3-pixel ticks.
     */
    private void drawSpace(final Graphics g, final char c, int x, int y, final int anchor)
    {
        int width = this.font.charWidth('c');
        final int spWidth = width - 2;
        final int spHeight = inkHeight >> 2;
        int spLeftX = x;

        if ((anchor & Graphics.HCENTER) != 0)
        {
            spLeftX++;
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            spLeftX += 2;
        }
        final int spRightX = spLeftX + spWidth;
        int spY = y;

        // The line sits at y + baseline, less inkHeight for TOP or half of it for VCENTER.
        if ((anchor & Graphics.VCENTER) != 0)
        {
            spY -= inkHeight >> 1;
        }
        else if ((anchor & Graphics.TOP) != 0)
        {
            spY -= inkHeight;
        }
        spY += baseline;
        g.drawLine(spLeftX, spY, spRightX, spY);
        g.drawLine(spLeftX, spY, spLeftX, spY - spHeight);
        g.drawLine(spRightX, spY, spRightX, spY - spHeight);
    }

    public final void drawGlyph(final Graphics g, final char character, final int x, int y, int anchor)
	{
		// Characters below 20 are skipped without drawing.
		if (character >= 20)
		{
			// adjust y for the anchor
			if ((anchor & Graphics.VCENTER) != 0)
			{
				anchor &= ~Graphics.VCENTER;
				anchor |= Graphics.TOP;

				y += topOffset - halfLineHeight;
			}
			else if ((anchor & Graphics.BASELINE) != 0)
			{
				// baseline needs no adjustment
			}
			else
			{
				y += topOffset;
			}
			g.setFont(font);
			g.drawChar(character, x, y, anchor);
		}
	}

    public final int stringWidth(final String s)
	{
		return font.stringWidth(s);
	}

    public final int substringWidth(final String str, final int offset, final int len)
	{
		return font.substringWidth(str, offset, len);
	}


    public final int charsWidth(final char[] c, final int pos, final int len)
	{
		return font.charsWidth(c, pos, len);
	}

    public final int charWidth(final char c)
	{
		return font.charWidth(c);
	}

	@Override
    public String toString()
	{
		return "Ifont";
	}
}
