/*
 * Draws a pressable button whose content is a label, an image, or both, laid out by textAlignment
 * and sized from that content. Painting and sizing both resolve the image key through toImage and
 * pick font and spacing from flag bit 0x1, so they agree on what the content is. Unless flag 0x4
 * is set, the content sits in one of two nine-patch frames chosen by the pressed state. Preferred
 * sizes take the larger of the two frames, so the button keeps its size when pressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabelledButton extends ToggleButton {

  /**
   * Image source resolved by toImage: an Image, an Integer icon id or an OverlayImage; anything
   * else, null included, means text only.
   */
  protected Object imageKey;
  protected Object imagePressedKey;
  /**
   * Default 4 puts the text left of the image; 1, 2 and 8 are the other layouts handled in
   * paintContent.
   */
  protected int textAlignment = 4;
  private NinePatchImage normalBox;
  private NinePatchImage focusedBox;
  private boolean forceTraversal;
  private boolean skipVerticalTraversal;
  /**
   * Bit 0x1 selects the large font, 0x2 doubles the text-only content height, and 0x4 drops the
   * nine-patch frame.
   */
  private final int flags;

  public LabelledButton(final UiController ui, final String label) {
    this(ui, label, (Object)null);
  }
  
  public LabelledButton(final UiController uiContext, final String label, final Object image) {
    this(uiContext, label, label, image, image);
  }
  
  public LabelledButton(final UiController ui, final String label, final Object imageKey, final Object imagePressedKey) {
    this(ui, label, label, imageKey, imagePressedKey);
  }
  
  public LabelledButton(final UiController ui, final String label, final String referenceLabel, final Object image) {
    this(ui, label, referenceLabel, image, image);
  }
  
  public LabelledButton(final UiController ui, final String label, final String referenceLabel, final Object image, final int flags) {
    this(ui, label, referenceLabel, image, image, flags);
  }
  
  public LabelledButton(final UiController ui, final String label, final String referenceLabel, final Object imageKey, final Object imagePressedKey) {
    this(ui, label, referenceLabel, imageKey, imagePressedKey, 0);
  }
  
  /**
   * Every other constructor ends here; when not given, the reference label equals the label, the
   * pressed image equals the normal one and flags are 0.
   */
  public LabelledButton(final UiController ui, final String label, final String referenceLabel, final Object imageKey, final Object imagePressedKey, final int flags) {
    super(ui, label, referenceLabel);
    this.imageKey = imageKey;
    this.imagePressedKey = imagePressedKey;
    this.normalBox = new NinePatchImage(4, ui);
    this.focusedBox = new NinePatchImage(5, ui);
    this.flags = flags;
  }

  public void setSkipOnVerticalTraversal(final boolean skipOnVerticalTraversal) {
    boolean skipVerticalTraversal = skipOnVerticalTraversal;
    this.skipVerticalTraversal = skipVerticalTraversal;
  }
  
  public final void setForceTraversal(final boolean forceTraversal) {
    boolean keyHandled = forceTraversal;
    this.forceTraversal = keyHandled;
  }
  
  /**
   * Returns this so calls can be chained, after notifyChanged reports that the layout may differ.
   */
  public final LabelledButton setTextAlignment(final int textAlignment) {
    this.textAlignment = textAlignment;
    this.notifyChanged();
    return this;
  }
  
  /**
   * Vertical moves are refused outright when skipping is on; otherwise forceTraversal, once the
   * button has a parent, returns true without asking the superclass.
   */
  public boolean handleKeyEvent(final boolean touchScreen, final boolean verticalTraverse) {
    if (this.skipVerticalTraversal && verticalTraverse) {
      return false;
    }
    return ((this.parent != null) && this.forceTraversal) || super.handleKeyEvent(touchScreen, verticalTraverse);
  }
  
  public Object getImageKey() {
    return this.imageKey;
  }
  
  protected boolean usePressedImage() {
    return this.pressed;
  }
  
  /**
   * With the fixed-size flag no frame is drawn and the background appears only while pressed;
   * otherwise the focused box is stretched over the whole area while pressed and the normal box
   * otherwise, and the text colour switches with it.
   */
  public void paint(final Graphics g, final boolean focused) {
    if (isFixedSize()) {
      if (usePressedImage()) {
        paintBackground(g);
      }
      
      g.setColor(StyleDefaults.lineWidth);
    } else {
      final NinePatchImage stateIcon = usePressedImage() ? this.focusedBox : normalBox;

      stateIcon.drawAnchored(g, this.innerX, this.innerY, this.width, this.height, 0);
      g.setColor(usePressedImage() ? StyleDefaults.unsetValue : StyleDefaults.unsetColor);
    }
    paintContent(g);
  }

  /**
   * Text alone is ellipsized and centred, an image alone is centred by its own size, and both
   * together are placed around the button's centre lines.
   */
  protected void paintContent(final Graphics g) {
    OverlayImage bg = toImage(usePressedImage() ? this.imagePressedKey : this.imageKey);
    final MeasuredFont normalFont = isLargeFont() ? StyleDefaults.inset8 : StyleDefaults.edgeInsets;
    final int halfSpace = isLargeFont() ? StyleDefaults.inset8Half : StyleDefaults.edgeHalf;
    if (bg == null) {
      normalFont.drawString(g, ellipsize(this.label, this.width - this.paddingLeft - this.paddingRight, normalFont), this.innerX + (this.width >> 1), this.innerY + (this.height >> 1), Graphics.HCENTER | Graphics.VCENTER);
    } else if (this.label.length() == 0) {
      bg.paint(g, this.innerX + (this.width - bg.getWidth() >> 1), this.innerY + (this.height - bg.getHeight() >> 1));
    }
    else {
      int textX;
      int imageX;
      int imageY;
      int textY;
      // Alignment 1 and 2 stack text and image vertically (1: text on top, 2: image on top),
      // 4 and 8 place them side by side (4: text on the left, 8: image on the left).
      if (this.textAlignment != 2 && this.textAlignment != 1) {
        final int imageWidth = bg.getWidth();
        final int textWidth = normalFont.stringWidth(this.label);
        // space is what remains after image, text and the gap, and each item is centred in its
        // share: width 100, image 20, text 40 and gap 4 give space 36, so for alignment 8 the
        // image centre is at 28 and the text centre at 62, leaving 18 pixels at each edge and 4
        // between them.
        final int space = this.width - imageWidth - textWidth - halfSpace;
        imageY = textY = this.innerY + (this.height >> 1);
        imageX = this.textAlignment == 8 ? this.innerX + (space + imageWidth >> 1) : this.innerX + this.width - (space + imageWidth >> 1);
        textX = this.textAlignment == 4 ? this.innerX + (space + textWidth >> 1) : this.innerX + this.width - (space + textWidth >> 1);
      } else {
        final int imageHeight = bg.getHeight();
        final int textHeight = normalFont.inkHeight;
        // The same split done vertically, with the font's ink height standing in for the text
        // height.
        final int space = this.height - imageHeight - textHeight - halfSpace;
        imageX = textX = this.innerX + (this.width >> 1);
        imageY = this.textAlignment == 2 ? this.innerY + (space + imageHeight >> 1) : this.innerY + this.height - (space + imageHeight >> 1);
        textY = this.textAlignment == 1 ? this.innerY + (space + textHeight >> 1) : this.innerY + this.height - (space + textHeight >> 1);
      }
      normalFont.drawString(g, ellipsize(this.label, this.width - this.paddingLeft - this.paddingRight, normalFont), textX, textY, Graphics.HCENTER | Graphics.VCENTER);
      // imageX and imageY are centre points, so the image is moved back by half its width and
      // height.
      bg.paint(g, imageX - (bg.getWidth() >> 1), imageY - (bg.getHeight() >> 1));
    }
  }

  /**
   * Drops one character at a time from the end and appends "..." until the result fits, e.g.
   * "Navigation" becomes "Navigatio...", then "Navigati..."; if nothing fits, the loop stops at
   * length 0 and returns "..." even when that is still too wide.
   */
  private String ellipsize(final String label, final int maxWidth, final MeasuredFont font) {
    String correctLabel = label;
    if (font.stringWidth(label) > maxWidth) {
      int length = label.length();
      while (length > 0 && font.stringWidth(correctLabel) > maxWidth) {
        correctLabel = new StringBuffer().append(label.substring(0, --length)).append("...").toString();
      }
    }
    return correctLabel;
  }

  /**
   * An Image or an icon id gets a new wrapper on every call, so each paint allocates one; an
   * OverlayImage is returned unchanged.
   */
  protected final OverlayImage toImage(final Object imageKey) {
    if (imageKey instanceof Image) {
      return new OverlayImage((Image)imageKey);
    }
    if (imageKey instanceof Integer) {
      final UiController ui = this.ui;
      return new IconItem(ui, ((Integer)imageKey).intValue());
    }
    if (imageKey instanceof OverlayImage) {
      return (OverlayImage)imageKey;
    }
    return null;
  }

  /**
   * Without a frame the content height is returned unpadded; with frames the taller of the two
   * outer heights is used, so height does not change between pressed states.
   */
  public int getPrefHeight() {
    final int contentHeight = computeContentHeight();
    return isFixedSize() ? contentHeight : Math.max(this.normalBox.getOuterHeight(contentHeight), this.focusedBox.getOuterHeight(contentHeight));
  }
  
  private int computeContentHeight() {
    final OverlayImage image = this.toImage(this.imageKey);
    final MeasuredFont normalFont = this.isLargeFont() ? StyleDefaults.inset8 : StyleDefaults.edgeInsets;
    final int halfSpace = this.isLargeFont() ? StyleDefaults.inset8Half : StyleDefaults.edgeHalf;
    if (null == image) {
      // Flag 0x2 reserves two lines of text, e.g. an ink height of 14 gives 28.
      return normalFont.inkHeight * (((this.flags & 0x2) != 0) ? 2 : 1);
    }
    final int imageHeight = image.getHeight();
    if (this.label.length() == 0) {
      return imageHeight;
    }
    // Graphics.RIGHT is 8 and Graphics.LEFT is 4, the side-by-side layouts, so only the taller
    // item counts; layouts 1 and 2 stack text, gap and image.
    if (this.textAlignment == Graphics.RIGHT || this.textAlignment == Graphics.LEFT) {
      return Math.max(imageHeight, normalFont.inkHeight);
    }
    return normalFont.inkHeight + halfSpace + imageHeight;
  }
  
  /**
   * The fixed-size branch adds horizontal padding here, while getPrefHeight adds none.
   */
  public int getPrefWidth() {
    final int contentWidth = this.computeContentWidth();
    return isFixedSize() ? contentWidth + this.paddingLeft + this.paddingRight : Math.max(this.normalBox.getOuterWidth(contentWidth), this.focusedBox.getOuterWidth(contentWidth));
  }
  
  /**
   * Width is measured from widthReferenceLabel rather than the drawn label, so it follows the
   * reference text and stays the same when only the displayed label changes.
   */
  private int computeContentWidth() {
    final OverlayImage image = this.toImage(this.imageKey);
    final MeasuredFont normalFont = this.isLargeFont() ? StyleDefaults.inset8 : StyleDefaults.edgeInsets;
    final int doubledSpace = this.isLargeFont() ? StyleDefaults.inset8Doubled : StyleDefaults.edgeDoubleSize;
    if (null == image) {
      return normalFont.stringWidth(this.widthReferenceLabel);
    }
    final int imageWidth = image.getWidth();
    if (this.label.length() == 0 && this.widthReferenceLabel.length() == 0) {
      return imageWidth;
    }
    // An empty label with a non-empty reference label is sized like a stacked layout, taking the
    // wider of image and reference text.
    if (this.textAlignment == 1 || this.textAlignment == 2 || this.label.length() == 0) {
      return Math.max(imageWidth, normalFont.stringWidth(this.widthReferenceLabel));
    }
    return imageWidth + doubledSpace + normalFont.stringWidth(this.widthReferenceLabel);
  }
  
  private boolean isLargeFont() {
    return (this.flags & 0x1) != 0x0;
  }
  
  private boolean isFixedSize() {
    return (this.flags & 0x4) != 0x0;
  }
  
}
