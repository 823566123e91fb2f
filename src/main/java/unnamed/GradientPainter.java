package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints gradients: an instance prepares a gradient strip once (kept until its
 * size or colours change) and paints it repeated across a width; the static
 * draw repeats an image across a width.
 */
public class GradientPainter
{
  private int[] pixels = new int[0];
  private int width;
  private int height;
  private int fromColor;
  private int toColor;
  private boolean horizontal;
  private boolean reversed;

  /**
   * Prepares a gradient of the given size from one opaque colour to the other.
   *
   * @param horizontal the colour changes from left to right instead of top to bottom
   * @param reversed the gradient runs from the second colour to the first
   */
  public void prepare(int width, int height, int fromColor, int toColor, boolean horizontal, boolean reversed)
  {
    fill(width, height, 0xFF000000 | fromColor, 0xFF000000 | toColor, horizontal, reversed);
  }

  /**
   * Prepares a gradient of the given size that fades from transparent into the colour.
   */
  public void prepare(int width, int height, int color, boolean horizontal, boolean reversed)
  {
    fill(width, height, color & 0xFFFFFF, 0xFF000000 | color, horizontal, reversed);
  }

  private void fill(int width, int height, int from, int to, boolean horizontal, boolean reversed)
  {
    if (width == this.width && height == this.height && from == fromColor && to == toColor
        && horizontal == this.horizontal && reversed == this.reversed)
    {
      return;
    }
    this.width = Math.max(width, 0);
    this.height = Math.max(height, 0);
    fromColor = from;
    toColor = to;
    this.horizontal = horizontal;
    this.reversed = reversed;
    pixels = new int[this.width * this.height];
    int steps = horizontal ? this.width : this.height;
    for (int i = 0; i < steps; i++)
    {
      int pos = reversed ? steps - 1 - i : i;
      int color = blend(from, to, pos, steps);
      if (horizontal)
      {
        for (int y = 0; y < this.height; y++)
        {
          pixels[y * this.width + i] = color;
        }
      }
      else
      {
        for (int x = 0; x < this.width; x++)
        {
          pixels[i * this.width + x] = color;
        }
      }
    }
  }

  private static int blend(int from, int to, int pos, int steps)
  {
    if (steps <= 1)
    {
      return from;
    }
    int result = 0;
    for (int shift = 0; shift < 32; shift += 8)
    {
      int a = (from >>> shift) & 0xFF;
      int b = (to >>> shift) & 0xFF;
      result |= (a + (b - a) * pos / (steps - 1)) << shift;
    }
    return result;
  }

  /**
   * Paints the prepared gradient at (x, y), repeated to fill the width.
   */
  public void paint(Graphics g, int x, int y, int width)
  {
    if (this.width == 0 || this.height == 0)
    {
      return;
    }
    for (int dx = 0; dx < width; dx += this.width)
    {
      g.drawRGB(pixels, 0, this.width, x + dx, y, Math.min(this.width, width - dx), height, true);
    }
  }

  /**
   * Draws the image at (x, y), repeated to the right to fill the width.
   */
  public static void draw(Graphics g, int x, int y, int width, Image image)
  {
    int imageWidth = image.getWidth();
    if (imageWidth <= 0)
    {
      return;
    }
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    g.clipRect(x, y, width, image.getHeight());
    for (int dx = 0; dx < width; dx += imageWidth)
    {
      g.drawImage(image, x + dx, y, Graphics.TOP | Graphics.LEFT);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
}
