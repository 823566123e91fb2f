/*
 * Fills rectangles line by line with a vertical two-colour gradient. The row colours are cached
 * and reused while the gradient height stays the same.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GradientPaint {

	public final int colorTop, colorBottom;

	private int[] gradientCache = new int[0];

	public GradientPaint(int colorTop, int colorBottom) {
		this.colorTop = colorTop;
		this.colorBottom = colorBottom;
	}

	public final void fillGradient(Graphics gr, int x, int y, int width, int height) {
		fillGradientRange(gr, x, y, width, height, y, height);
	}

	public final void fillGradientRange(Graphics gr, int x, int y, int width, int height, int gradStart, int gradHeight) {
		// The cache is rebuilt only when the gradient height changes. Example: black to 0x0000FF
		// over a height of 4 gives blue values 0, 63, 127 and 191, so the last row stops short of
		// the bottom colour.
		if (gradHeight != gradientCache.length) {
			int rTop = red(colorTop), gTop = green(colorTop), bTop = blue(colorTop);
			int rDiff = red(colorBottom) - rTop;
			int gDiff = green(colorBottom) - gTop;
			int bDiff = blue(colorBottom) - bTop;

			gradientCache = new int[gradHeight];
			for (int i = 0; i < gradHeight; i++) {
				gradientCache[i] = rgb(rTop + rDiff * i / gradHeight,
									  gTop + gDiff * i / gradHeight,
									  bTop + bDiff * i / gradHeight);
			}
		}

		for (height += y; y < height; y++) {
			// Rows above gradStart use the top colour and rows past the cached gradient use the
			// bottom colour.
			gr.setColor(y < gradStart ? colorTop : y < gradStart + gradientCache.length ? gradientCache[y - gradStart] : colorBottom);
			gr.drawLine(x, y, x + width - 1, y);
		}
	}

	public static final int rgb(int r, int g, int b) {
		// Each channel is masked to 8 bits and no alpha bits are set.
		return (b&0xFF) | ((g&0xFF)<<8) | ((r&0xFF)<<16);
	}

	public static final int blue(int color) {
		return color & 255;
	}

	public static final int green(int color) {
		return (color>>8)&255;
	}

	public static final int red(int color) {
		return (color>>16)&255;
	}
}
