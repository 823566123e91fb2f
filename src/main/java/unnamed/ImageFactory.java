/*
 * Static helpers for MIDP text drawing and image work: outlined text, pixel-width line wrapping,
 * grayscale, rotation with neighbour blending, half-size scaling, solid images and ellipsizing.
 * Each image method reads its source into an ARGB int array with getRGB, transforms that array,
 * and builds a new image with createRGBImage with alpha processing on, so the input image itself
 * is left unchanged. rotate shares the private channel extractors, blendPixels and clampToByte for
 * per-channel interpolation. wrapText splits its input on newlines and hands each line to
 * addWrappedLines, and all of those calls append into one Vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageFactory {
    /**
     * Draws the text eight times in the background colour, once at each one-pixel offset around
     * the anchor, then once in the foreground colour on top, which gives a one-pixel outline; g is
     * left set to fg.
     */
    public static void drawGlowText(Graphics g, int fg, int bg, String text, int tX, int tY, int anchor) {
        g.setColor(bg);
        g.drawString(text, tX - 1, tY - 1, anchor);
        g.drawString(text, tX, tY - 1, anchor);
        g.drawString(text, tX + 1, tY - 1, anchor);
        g.drawString(text, tX - 1, tY, anchor);
        g.drawString(text, tX + 1, tY, anchor);
        g.drawString(text, tX - 1, tY + 1, anchor);
        g.drawString(text, tX, tY + 1, anchor);
        g.drawString(text, tX + 1, tY + 1, anchor);
        g.setColor(fg);
        g.drawString(text, tX, tY, anchor);
    }

    /**
     * Same as the four-argument form with elideDuplicateLine true, so the empty lines between
     * consecutive line breaks are dropped.
     */
    public static String[] wrapText(String str, int width, Font font) {
        return wrapText(str, width, font, true);
    }

    /**
     * Wraps a string to fit it onto a specified number of pixels.
     * The string is first broken up around line breaks; each line then has
     * its leading whitespace skipped and is wrapped independently.
     *
     * @param input              the string we want to wrap
     * @param width              the maximum width in pixels.
     * @param font               the font we want to wrap it in
     * @param elideDuplicateLine should duplicate line breaks be elided?
     * @return the wrapped string as an array of lines.
     */
    public static String[] wrapText(final String input, final int width, final Font font, final boolean elideDuplicateLine) {

        /* initialise
           ~ How many characters do we predict will fit into the screen width?
             At least one char per line.
        */
        final int charsPerScreen;
        {
            // The width of '|' is only a starting guess that addWrappedLines grows or shrinks by
            // measuring; for example, a 100 pixel width with a 4 pixel '|' guesses 25 characters,
            // and the max keeps the guess at 1 or more.
            final int avg_char_width = font.charWidth('|');
            charsPerScreen = Math.max(width / avg_char_width, 1);
        }

        final char lineBreakChar = '\n';
        // Collects the output lines in order; the same Vector is passed into every addWrappedLines
        // call.
        final Vector toks = new Vector(10, 20);

        int end = 0;
        // start marks the beginning of the current line and end the text after the last line
        // break; each newline found ends one line at newLine, exclusive.
        for (int start = 0, newLine = input.indexOf(lineBreakChar);
             newLine != -1;
             newLine = input.indexOf(lineBreakChar, newLine + 1)) {
            // Accept a line break from start to newLine
            if (!elideDuplicateLine || start != newLine) {
                // With elision off, an empty line still reaches addWrappedLines, which adds one
                // empty string for it.
                addWrappedLines(input, start, newLine, font, width, charsPerScreen, toks);
            }

            // Prepare for next line break
            start = end = newLine + 1;
        }

        // Add anything remaining
        final int len = input.length();
        // Text after the last newline, or the whole input when it has none, becomes the final
        // line; an input ending in a newline adds nothing here, and an empty input gives an empty
        // array.
        if (end != len) {
            addWrappedLines(input, end, len, font, width, charsPerScreen, toks);
        }

        String[] result = new String[toks.size()];
        toks.copyInto(result);

        return result;
    }

    /**
     * Appends the pixel-wrapped pieces of string between lineStart and lineEnd to toks. Each piece
     * starts at a character above ' ', grows from the charsPerScreen guess until it is too wide or
     * reaches the line end, and is then cut back to the last whitespace that fits or, failing
     * that, to a binary-searched length inside a word.
     */
    private static void addWrappedLines(String string, int lineStart, final int lineEnd, final Font font, final int width, final int charsPerScreen, final Vector toks) {
        // Skip whitespace.
        while (lineStart < lineEnd && string.charAt(lineStart) <= ' ') lineStart++;
        // A line that is empty or holds only whitespace still yields one empty string, so blank
        // lines survive in the output.
        if (lineEnd == lineStart) toks.addElement("");

        for (int remaining; (remaining = lineEnd - lineStart) != 0; ) {
            int clipLength = Math.min(charsPerScreen, remaining);
            if (clipLength == 0) break;

            // Starting at the start position, assign clipLength characters to the first line
            while (clipLength < remaining && font.substringWidth(string, lineStart, clipLength) <= width) clipLength++;

            // Does that fit?
            int endPos;
            // The growth loop stops either at the end of the line or at the first length that is
            // too wide, and only in the second case does the piece need cutting back; for example,
            // a guess of 25 that fits grows to 31 if 31 characters are the first that overflow.
            if (font.substringWidth(string, lineStart, clipLength) > width) {
                // The output won't fit into a line box, so we see if we can wrap around.

                // Look for whitespace from the end
                for (endPos = lineStart + clipLength - 1; endPos >= lineStart; endPos--) {
                    // The whitespace character itself is left out of the piece, because only the
                    // text before endPos is measured and kept; the skip loop at the bottom then
                    // steps over it.
                    if (string.charAt(endPos) <= ' ' && font.substringWidth(string, lineStart, endPos - lineStart) <= width) {
                        clipLength = endPos - lineStart;
                        break;
                    }
                }

                // If none found, we have to split in the middle of a word.
                if (endPos < lineStart) {
                    // Do a binary search for the best-fit length.
                    int minLength = 1, maxLength = clipLength;
                    // Measures the midpoint prefix each round: narrower than width raises
                    // minLength past it, wider lowers maxLength below it, and an exact match stops
                    // with that length.
                    for (int length; minLength < maxLength; ) {
                        length = (minLength + maxLength) >> 1;
                        int cmp = font.substringWidth(string, lineStart, length);
                        if (cmp < width) {
                            // Too short
                            minLength = length + 1;
                        } else if (cmp > width) {
                            // Too long
                            maxLength = length - 1;
                        } else {
                            // Perfect fit
                            maxLength = length;
                            break;
                        }
                    }

                    // Taking at least one character keeps the outer loop advancing even when a
                    // single character is wider than width.
                    clipLength = Math.max(maxLength, 1);
                }
            }

            // Accept the line
            toks.addElement(string.substring(lineStart, lineStart + clipLength));

            // Skip whitespace.
            lineStart += clipLength;
            while (lineStart < lineEnd && string.charAt(lineStart) <= ' ') lineStart++;
        }
    }

    /**
     * Replaces each pixel's RGB with a weighted luminance and keeps its alpha byte.
     */
    public static Image toGrayscale(Image image) {
        final int w = image.getWidth();
        final int h = image.getHeight();

        final int[] colors = new int[w * h];
        image.getRGB(colors, 0, w, 0, 0, w, h);

        for (int i = 0; i < colors.length; i++) {
            int rgb = colors[i];
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = rgb & 0xFF;

            // The weights 77, 150 and 29 sum to 256, so the shift by 8 divides by the total; white
            // gives (255*256)>>8 = 255 and pure red gives (255*77)>>8 = 76.
            int gray = (r * 77 + g * 150 + b * 29) >> 8;
            rgb &= 0xFF000000;
            colors[i] = rgb | (gray << 16) | (gray << 8) | gray;
        }

        return Image.createRGBImage(colors, w, h, true);
    }

    /**
     * Rotates by angle radians into a square canvas whose side is the source diagonal rounded up,
     * so a 30x40 image lands on a 50x50 canvas; target pixels that map outside the source stay
     * fully transparent.
     */
    public static Image rotate(final Image image, double angle) {
        final int width = image.getWidth();
        final int height = image.getHeight();

        final int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        final int square = (int) Math.ceil(Math.sqrt((double) (width * width + height * height)));
        final int[] colors = new int[square * square];

        final double cosA = Math.cos(angle);
        final double sinA = Math.sin(angle);

        // The offsets make the centre of the square map onto the centre of the source: at angle 0
        // with a 30x40 image and square 50 they are -10 and -5, so target (j, i) reads source
        // (j-10, i-5) and target (25, 25) reads (15, 20).
        final double translateX = (width - square * (cosA - sinA)) / 2;
        final double translateY = (height - square * (sinA + cosA)) / 2;

        // Walk the target pixels and map each back to the source
        double rowSin = 0.0;
        double rowCos = 0.0;
        // rowSin, rowCos, colCos and colSin build up i*sinA, i*cosA, j*cosA and j*sinA by repeated
        // addition instead of multiplying at every pixel.
        for (int i = 0; i < square; i++, rowSin += sinA, rowCos += cosA) {
            double colCos = 0.0;
            double colSin = 0.0;
            for (int j = 0; j < square; j++, colCos += cosA, colSin += sinA) {
                // From target to source
                final double x = colCos - rowSin + translateX;
                final double y = colSin + rowCos + translateY;

                // Get the 4 pixels around the src pixel
                final int left = (int) Math.floor(x);
                final int right = (int) Math.ceil(x);
                final int top = (int) Math.floor(y);
                final int down = (int) Math.ceil(y);

                // Transparent unless a source pixel is hit
                int color = 0;

                // On target?
                if (0 <= left && left < width && 0 <= top && top < height) {
                    // Get source pixel color.
                    final int c0 = pixels[left + top * width];

                    final double downFactor = (double) down - y;

                    // Perfect hit?
                    if (left == right) {
                        if (top == down) {
                            color = c0;
                        } else if (0 <= down && down < height) {
                            // Vertical blend between the pixel at top and the one at down;
                            // blendPixels gives its first colour the weight down - y.
                            color = blendPixels(c0, pixels[left + down * width], Math.abs(downFactor));
                        }
                    }
                    // Hit on the right side?
                    else if (0 <= right && right < width) {
                        final int c1 = pixels[right + top * width];
                        final double rightFactor = right - x;
                        if (top == down) {
                            // Horizontal blend: the left pixel gets weight right - x and the right
                            // pixel the rest.
                            color = blendPixels(c0, c1, Math.abs(rightFactor));
                        }
                        // Hit on the bottom right side?
                        else if (0 <= down && down < height) {
                            // Weights of the 4 neighbouring pixels
                            final double leftFactor = left - x;
                            final double topFactor = top - y;
                            // Each weight is (1 - |dx*dy|)/3 from the signed distances between (x,
                            // y) and that corner; when x and y are both halfway, every product is
                            // 0.25, so each weight is 0.25 and the four add up to 1.
                            final double f0 = (1.0 - Math.abs(leftFactor * topFactor)) / 3.0;
                            final double f1 = (1.0 - Math.abs(rightFactor * topFactor)) / 3.0;
                            final double f2 = (1.0 - Math.abs(leftFactor * downFactor)) / 3.0;
                            final double f3 = (1.0 - Math.abs(rightFactor * downFactor)) / 3.0;

                            final int c2 = pixels[left + down * width];
                            final int c3 = pixels[right + down * width];

                            // clampToByte keeps each weighted sum within 0..255 before it is
                            // shifted into its channel position.
                            final int a = clampToByte(alphaOf(c0) * f0 + alphaOf(c1) * f1 + alphaOf(c2) * f2 + alphaOf(c3) * f3) << 24;
                            final int r = clampToByte(redOf(c0) * f0 + redOf(c1) * f1 + redOf(c2) * f2 + redOf(c3) * f3) << 16;
                            final int g = clampToByte(greenOf(c0) * f0 + greenOf(c1) * f1 + greenOf(c2) * f2 + greenOf(c3) * f3) << 8;
                            final int b = clampToByte(blueOf(c0) * f0 + blueOf(c1) * f1 + blueOf(c2) * f2 + blueOf(c3) * f3);

                            color = a | r | g | b;
                        }
                    }
                }

                // Update color of this pixel
                colors[i * square + j] = color;
            }
        }

        return Image.createRGBImage(colors, square, square, true);
    }

    private static int alphaOf(final int color) {
        return (color >> 24) & 0xFF;
    }

    private static int redOf(final int color) {
        return (color >> 16) & 0xFF;
    }

    private static int greenOf(final int color) {
        return (color >> 8) & 0xFF;
    }

    private static int blueOf(final int color) {
        return color & 0xFF;
    }

    /**
     * Per-channel linear interpolation: factor weights c1 and 1 - factor weights c2, so factor 1
     * returns c1's channels and 0.25 gives a quarter of c1 plus three quarters of c2.
     */
    private static int blendPixels(final int c1, final int c2, final double factor) {
        double scaledFactor = (1.0 - factor);

        // Calculate value for each of the 4 channels (interpolation).
        final int a = clampToByte((factor * alphaOf(c1) + scaledFactor * alphaOf(c2))) << 24;
        final int r = clampToByte((factor * redOf(c1) + scaledFactor * redOf(c2))) << 16;
        final int g = clampToByte((factor * greenOf(c1) + scaledFactor * greenOf(c2))) << 8;
        final int b = clampToByte((factor * blueOf(c1) + scaledFactor * blueOf(c2)));

        // Combine channels back to a single ARGB value.
        return a | r | g | b;
    }

    /**
     * Clamps to 0..255 and then truncates, so 254.9 becomes 254 and negative sums become 0.
     */
    private static int clampToByte(final double v) {
        return (int) Math.max(0, Math.min(v, 255));
    }

    /**
     * Same as the three-argument form with retainAlpha off.
     */
    public static Image scaleHalf(Image img, boolean filter) {
        return scaleHalf(img, filter, false);
    }

    /**
     * Halves the size, rounding odd dimensions up so a 5x3 source gives 3x2, by taking the
     * top-left pixel of each 2x2 block and, with filter set, averaging it with whichever of its
     * right, lower and lower-right neighbours lie inside the source.
     */
    public static Image scaleHalf(Image img, boolean filter, boolean retainAlpha) {
        final int srcW = img.getWidth();
        final int srcH = img.getHeight();

        final int[] inColors = new int[srcW * srcH];
        img.getRGB(inColors, 0, srcW, 0, 0, srcW, srcH);

        final int outWidth = (srcW + 1) / 2;
        final int outHeight = (srcH + 1) / 2;

        final int[] outColors = new int[outWidth * outHeight];
        // One output row consumes two source rows, so inOffs advances by twice the source width.
        final int delta = srcW << 1;
        final int right = srcW - 1;
        // With retainAlpha the averaged alpha is also scaled by 7/8; four pixels of alpha 255 give
        // 1020*7/32 = 223, against 255 without it.
        final int numerator = retainAlpha ? 7 : 1;
        final int shift = retainAlpha ? 3 : 0;

        for (int y = 0, nextY = 1, inOffs = 0, outOffs = 0; y < outHeight; y++, nextY += 2, inOffs += delta) {
            // outOffs runs on across rows because the output array is row-major with exactly
            // outWidth pixels per row.
            for (int x = 0, nextX = 0; x < outWidth; x++, nextX += 2, outOffs++) {
                int argb = inColors[inOffs + nextX];

                // Copy pixel values here.
                int currentAlpha = (argb >> 24) & 0xff;
                int r = (argb >> 16) & 0xff;
                int g = (argb >> 8) & 0xff;
                int b = argb & 0xff;
                int numPixels = 1;

                // Average with the neighbouring pixels.
                if (filter) {
                    int nearPixel;
                    // Skipped on the last output row of an odd-height source, where no second
                    // source row exists.
                    if (nextY < srcH) {
                        nearPixel = nextX + nextY * srcW;
                        argb = inColors[nearPixel];
                        currentAlpha += (argb >> 24) & 0xff;
                        r += (argb >> 16) & 0xff;
                        g += (argb >> 8) & 0xff;
                        b += argb & 0xff;
                        numPixels++;
                    }

                    if (nextX < right) {
                        nearPixel = nextX + 1 + nextY * srcW;
                        // nearPixel is on the lower row, so subtracting srcW reads the right
                        // neighbour on the top row; nearPixel itself is then reused for the
                        // lower-right pixel.
                        argb = inColors[nearPixel - srcW];
                        currentAlpha += (argb >> 24) & 0xff;
                        r += (argb >> 16) & 0xff;
                        g += (argb >> 8) & 0xff;
                        b += argb & 0xff;
                        numPixels++;

                        if (nextY < srcH) {
                            argb = inColors[nearPixel];
                            currentAlpha += (argb >> 24) & 0xff;
                            r += (argb >> 16) & 0xff;
                            g += (argb >> 8) & 0xff;
                            b += argb & 0xff;
                            numPixels++;
                        }
                    }
                }

                // Scale values.
                currentAlpha = (currentAlpha * numerator) / (numPixels << shift);
                // Integer division truncates the averages, so for example 1 + 2 over two pixels
                // gives 1.
                r /= numPixels;
                g /= numPixels;
                b /= numPixels;

                // Assemble pixel.
                outColors[outOffs] = (currentAlpha << 24) | (r << 16) | (g << 8) | b;
            }
        }

        return Image.createRGBImage(outColors, outWidth, outHeight, true);
    }

    public static Image scaleHalfCopy(Image img, boolean filter) {
        return scaleHalfCopy(img, filter, false);
    }

    /**
     * Mirrors the image left to right with Sprite.TRANS_MIRROR before scaling, so the result is a
     * half-size flipped copy.
     */
    public static Image scaleHalfCopy(Image img, boolean filter, boolean retainAlpha) {
        // Mirror the image, then scale it down.
        img = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR);

        return ImageFactory.scaleHalf(img, filter, retainAlpha);
    }

    /**
     * Fills a width*height buffer with the one ARGB colour; its alpha byte is honoured because
     * processAlpha is true.
     */
    public static Image createSolidImage(int color, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = color;
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Text longer than maxLength is cut to maxLength - 3 characters, trimmed and given "...", so
     * ellipsize("Hello world", 8) returns "Hello..."; null and text that fits are returned
     * unchanged.
     */
    public static String ellipsize(String text, int maxLength) {
        return (text != null && text.length() > maxLength)
                ? text.substring(0, maxLength - 3).trim().concat("...")
                : text;
    }
}
