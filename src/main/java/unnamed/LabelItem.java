/*
 * Shows one line of text that never takes key input, in one of two fonts. Its preferred width is
 * measured from a separate reference string, not from the text actually drawn, so the width can
 * stay fixed while the text changes. Painting places the text inside the inner area using the
 * alignment bits. setWidthReferenceLabel always calls notifyChanged. setLabel calls it only when
 * the new string is a different object from the current reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LabelItem extends BaseWidget {
  protected String label;
  /**
   * Only getPrefWidth reads this string. Paint draws label instead, so a long label can overflow a
   * width measured from a shorter reference.
   */
  protected String widthReferenceLabel;
  private final boolean smallFont;

  public LabelItem(UiController ui, String label, boolean smallFont) {
    this(ui, label, label, smallFont);
  }

  public LabelItem(UiController ui, String label, String widthReferenceLabel) {
    this(ui, label, widthReferenceLabel, false);
  }

  public LabelItem(UiController ui, String label, String widthReferenceLabel, boolean smallFont) {
    super(ui);
    this.label = label == null ? "" : label;
    this.widthReferenceLabel = widthReferenceLabel == null ? "" : widthReferenceLabel;
    this.smallFont = smallFont;
  }

  public final void setLabel(String label) {
    // This is an identity test, not equals. An equal string held in another object still replaces
    // the reference and triggers notifyChanged.
    if(this.widthReferenceLabel != label) {
      this.widthReferenceLabel = label;
      this.notifyChanged();
    }

    this.label = label;
  }

  public final String getLabel() {
    return this.label;
  }

  public final String getWidthReferenceLabel() {
    return this.widthReferenceLabel;
  }

  public final void setWidthReferenceLabel(String widthReferenceLabel) {
    this.widthReferenceLabel = widthReferenceLabel;
    this.notifyChanged();
  }

  /**
   * smallFont selects bottomInsets, otherwise topInsets, matching getFont and paint.
   */
  public int getPrefHeight() {
    return this.smallFont ? StyleDefaults.bottomInsets.lineHeight : StyleDefaults.topInsets.lineHeight;
  }

  public int getPrefWidth() {
    return (this.smallFont ? StyleDefaults.bottomInsets : StyleDefaults.topInsets).stringWidth(this.widthReferenceLabel);
  }

  /**
   * Returning false means no key event is ever consumed by this item.
   */
  public boolean handleKeyEvent(boolean touchScreen, boolean verticalTraverse) {
    return false;
  }

  protected void paint(Graphics graphics, boolean hasFocus) {
    graphics.setColor(StyleDefaults.smallTextHeight);
    this.paintLabel(graphics, this.smallFont ? StyleDefaults.bottomInsets : StyleDefaults.topInsets);
  }

  protected final void paintLabel(Graphics graphics, MeasuredFont font) {
    int labelY;
    // The low two bits pick the vertical position: 1 is top, 2 is bottom, anything else is
    // centred. For example, height 30 and lineHeight 14 give innerY + 8.
    switch(this.align & 3) {
      case 1:
        labelY = this.innerY;
        break;
      case 2:
        labelY = this.innerY + this.height - font.lineHeight;
        break;
      default:
        labelY = this.innerY + (this.height - font.lineHeight >> 1);
    }

    // Bits 4 and 8 pick left or right, otherwise centre. The anchors 20, 24 and 17 are the MIDP
    // Graphics values TOP|LEFT, TOP|RIGHT and TOP|HCENTER.
    switch(this.align & 12) {
      case 4:
        font.drawString(graphics, this.label, this.innerX, labelY, 20);
        break;
      case 8:
        font.drawString(graphics, this.label, this.innerX + this.width, labelY, 24);
        break;
      default:
        font.drawString(graphics, this.label, this.innerX + (this.width >> 1), labelY, 17);
    }

  }

  public static MeasuredFont getFont(boolean smallFont) {
    return smallFont ? StyleDefaults.bottomInsets : StyleDefaults.topInsets;
  }
}
