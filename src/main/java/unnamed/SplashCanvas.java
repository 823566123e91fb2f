/*
 * Shows a splash screen with an image, an optional logo and up to three outlined text lines.
 * SplashSettings overrides win over the constructor's strings, which are parsed as hexadecimal
 * colours. A wide image is used in landscape when one exists. onSizeChanged computes the vertical
 * layout and paintContent draws it. setMessage may change the bottom line at any time and triggers
 * a repaint.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas
  extends GameCanvas
{
  private static final Font captionFont = Font.getFont(64, 0, 8);
  private static final Font labelFont = Font.getDefaultFont();
  private static final Font messageFont = Font.getFont(64, 1, 0);
  private int contentTop;
  private int captionOffset;
  private int labelOffset;
  private int messageOffset;
  private final int backgroundColor;
  private Image splashImage;
  private final Image logoImage;
  /**
   * wideLayout tracks the current orientation, and only matters when wideCapable is true.
   */
  private boolean wideLayout;
  private final boolean wideCapable;
  private final String caption;
  private final int captionColor;
  private final String label;
  private final int labelColor;
  /**
   * volatile because setMessage may run on a thread other than the painting one.
   */
  private volatile String message;
  private final int messageColor;
  private GradientPainter gradient;
  private int gradientValue;
  private final SplashSettings overrides;
  
  public SplashCanvas(String caption, String label, String backgroundColor, String captionColor, String labelColor, String messageColor, String gradientColor)
  {
    super.setFullScreenMode(true);
    this.overrides = new SplashSettings();
    this.wideCapable = hasWideSplash();
    this.wideLayout = (this.wideCapable) && (super.getWidth() > super.getHeight());
    this.splashImage = loadSplashImage(this.wideLayout);
    this.logoImage = loadLogoImage();
    this.backgroundColor = resolveBackgroundColor(backgroundColor);
    this.captionColor = resolveCaptionColor(captionColor);
    this.labelColor = resolveLabelColor(labelColor);
    this.messageColor = resolveMessageColor(messageColor);
    this.caption = resolveCaption(caption);
    // Empty caption or label text becomes null, and a null line is neither drawn nor given space.
    this.label = (label.length() > 0 ? label : null);
    if ((gradientColor != null) && (gradientColor.length() > 0))
    {
      this.gradient = new GradientPainter();
      // Parsed as hexadecimal, so "ff8800" gives 0xFF8800. The gradient is built only for
      // non-empty text.
      this.gradientValue = Integer.parseInt(gradientColor, 16);
    }
    super.requestResize();
  }
  
  private String resolveCaption(String caption)
  {
    String lCaption = this.overrides.getMapVendor();
    // A non-empty map vendor override wins. Otherwise the caption is used when non-empty, and null
    // is returned when it is empty.
    return lCaption == null || lCaption.length() <= 0 ? (caption.length() > 0 ? caption : null) : lCaption;
  }
  
  private int resolveBackgroundColor(String backgroundColor)
  {
    Integer bColor = this.overrides.getBackgroundColor();
    // The override wins. Otherwise Integer.parseInt with radix 16 throws NumberFormatException for
    // text that is not hexadecimal.
    return bColor != null ? bColor.intValue() : Integer.parseInt(backgroundColor, 16);
  }
  
  private int resolveCaptionColor(String captionColor)
  {
    Integer cColor = this.overrides.getAccentColor();
    return cColor != null ? cColor.intValue() : Integer.parseInt(captionColor, 16);
  }
  
  private int resolveLabelColor(String labelColor)
  {
    Integer lColor = this.overrides.getLabelColor();
    return lColor != null ? lColor.intValue() : Integer.parseInt(labelColor, 16);
  }
  
  private int resolveMessageColor(String progressColor)
  {
    Integer pColor = this.overrides.getProgressColor();
    return pColor != null ? pColor.intValue() : Integer.parseInt(progressColor, 16);
  }
  
  /**
   * Tries the override image first, then the wide image if asked, ignoring its failures. Last
   * comes splash.png, whose failure becomes a RuntimeException prefixed "IMG".
   */
  private Image loadSplashImage(boolean wide)
  {
    Image result = this.overrides.getImage();
    if (result == null)
    {
      if (wide)
      {
        InputStream is = null;
        try
        {
          is = getClass().getResourceAsStream("/res/gfx/splashw.png");
          if (is != null) {
            result = Image.createImage(is);
          }
        }
        catch (Exception localException1) {}finally
        {
          DataStreams.closeInputQuietly(is);
        }
      }
      if (result == null)
      {
        InputStream is = null;
        try
        {
          is = getClass().getResourceAsStream("/res/gfx/splash.png");
          result = Image.createImage(is);
        }
        catch (Exception e)
        {
          throw new RuntimeException(new StringBuffer().append("IMG").append(e.getMessage()).toString());
        }
        finally
        {
          DataStreams.closeInputQuietly(is);
        }
      }
    }
    return result;
  }
  
  private Image loadLogoImage()
  {
    // Stays null when the logo is missing or fails to load, which switches the text to left
    // alignment when painting.
    Image result = null;
    InputStream is = null;
    try
    {
      is = getClass().getResourceAsStream("/res/gfx/logo.png");
      if (is != null) {
        result = Image.createImage(is);
      }
    }
    catch (Exception localException) {}finally
    {
      DataStreams.closeInputQuietly(is);
    }
    return result;
  }
  
  /**
   * Only checks that the wide resource can be opened. The stream is closed without being read.
   */
  private boolean hasWideSplash()
  {
    InputStream is = null;
    try
    {
      is = getClass().getResourceAsStream("/res/gfx/splashw.png");
      return is != null;
    }
    catch (Exception localException) {}finally
    {
      DataStreams.closeInputQuietly(is);
    }
    return false;
  }
  
  public void setMessage(String text)
  {
    this.message = text;
    super.repaint();
  }
  
  protected void onSizeChanged(int width, int height)
  {
    // The image is reloaded only when the orientation actually flips.
    if (this.wideCapable)
    {
      boolean newWide = width > height;
      if (newWide != this.wideLayout)
      {
        this.splashImage = null;
        this.wideLayout = newWide;
        this.splashImage = loadSplashImage(newWide);
      }
    }
    // Text starts at 70% of the height. The space left after the text heights is shared out as
    // gaps in the ratio caption 8, label 2, message 1. For example, height 320 gives contentTop
    // 224. With message, caption and label fonts of 16, 20 and 14, remainingHeight is 80 - 20 - 14
    // = 46. labelOffset is 92 / 13 = 7, messageOffset is 46 / 13 = 3, and captionOffset is (46 -
    // 10) / 2 = 18.
    this.contentTop = (height * 7 / 10);
    int totalW = 11;
    int remainingHeight = height - messageFont.getHeight() - this.contentTop;
    if (this.caption != null) {
      remainingHeight -= captionFont.getHeight();
    }
    if (this.label != null)
    {
      totalW += 2;
      remainingHeight -= labelFont.getHeight();
      // label is final, so when it is null labelOffset keeps its initial 0.
      this.labelOffset = Math.max(0, 2 * remainingHeight / totalW);
    }
    this.messageOffset = Math.max(0, 1 * remainingHeight / totalW);
    // Not clamped, so it is negative when the text does not fit.
    this.captionOffset = ((remainingHeight - this.labelOffset - this.messageOffset) / 2);
  }
  
  protected void showNotify()
  {
    // Recomputes the layout from the logical size before the canvas is shown.
    onSizeChanged(getLogicalWidth(), getLogicalHeight());
    super.showNotify();
  }
  
  private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int fgColor, int bgColor)
  {
    // the shifted copies in the background colour form an outline around the text
    graphics.setColor(bgColor);
    // With a radius of 2, the loops draw 24 copies, every offset in the 5 x 5 square except the
    // centre.
    int k = 2;
    for (int i = -k; i <= k; i++) {
      for (int j = -k; j <= k; j++) {
        if ((i | j) != 0) {
          graphics.drawString(text, x - i, y - j, anchor);
        }
      }
    }
    graphics.setColor(fgColor);
    graphics.drawString(text, x, y, anchor);
  }
  
  protected void paintContent(Graphics graphics)
  {
    graphics.setColor(this.backgroundColor);
    graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
    // 17 is HCENTER | TOP and 20 is LEFT | TOP. Text is left-aligned when a logo is present.
    int anchor = this.logoImage == null ? 17 : 20;
    int width = getLogicalWidth();
    int height = getLogicalHeight();
    int x = width / 2;
    int y = height / 2;
    if (this.gradient != null)
    {
      graphics.drawImage(this.splashImage, x, height / 2, 3);
      // The gradient covers the bottom quarter of the screen, over the centred splash image.
      this.gradient.prepare(width, height / 4, this.gradientValue, false, false);
      this.gradient.paint(graphics, 0, height - height / 4, width);
    }
    else
    {
      graphics.drawImage(this.splashImage, x, y, 3);
    }
    if (this.logoImage != null)
    {
      // 40 is RIGHT | BOTTOM, so the logo sits in the lower right corner. The text then starts at
      // x = 0.
      graphics.drawImage(this.logoImage, width, height, 40);
      x = 0;
    }
    y = this.contentTop;
    if (this.caption != null)
    {
      y += this.captionOffset;
      graphics.setFont(captionFont);
      drawOutlinedText(graphics, this.caption, x, y, anchor, this.captionColor, this.backgroundColor);
      y += captionFont.getHeight();
    }
    if (this.label != null)
    {
      y += this.labelOffset;
      graphics.setFont(labelFont);
      drawOutlinedText(graphics, this.label, x, y, anchor, this.labelColor, this.backgroundColor);
      y += labelFont.getHeight();
    }
    // Read once into a local, so a concurrent setMessage cannot change it between the null check
    // and the draw.
    String text = this.message;
    if (text != null)
    {
      y += this.messageOffset;
      graphics.setFont(messageFont);
      drawOutlinedText(graphics, text, x, y, anchor, this.messageColor, this.backgroundColor);
    }
  }
  
  public int[] getImageSize()
  {
    // The order is height first, then width.
    return new int[] { this.splashImage.getHeight(), this.splashImage.getWidth() };
  }
}
