package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An icon of the user interface that can be painted in lists and on the map: either an image of the
 * ui's image cache (subtype -1) or a sprite of the ui's icon cache, looked up by id in the given
 * subtype (POI categories, public transport...), with optional overlay and sprite flags.
 */
public class IconItem extends OverlayImage {
  private final UiController ui;
  private final int id;
  private final int index;
  private final int subtype;
  private final int flags;

  public IconItem(UiController ui, int id) {
    // An index of -1 means the sprite is looked up by id, and a subtype of -1 means an image from
    // the image cache.
    this(ui, id, -1, null, -1, 0);
  }

  public IconItem(UiController ui, int id, OverlayImage overlay) {
    this(ui, id, -1, overlay, -1, 0);
  }

  public IconItem(UiController ui, int id, int subtype) {
    this(ui, id, -1, null, subtype, 0);
  }

  public IconItem(UiController ui, int id, int subtype, OverlayImage overlay) {
    this(ui, id, -1, overlay, subtype, 0);
  }

  public IconItem(UiController ui, int id, int subtype, OverlayImage overlay, int flags) {
    this(ui, id, -1, overlay, subtype, flags);
  }

  /**
   * @param index the sprite index to draw, or -1 to look it up from id in the subtype
   */
  public IconItem(UiController ui, int id, int index, OverlayImage overlay, int subtype, int flags) {
    // Holds no image of its own, so size and painting are looked up in the caches on every call.
    super(null, overlay);
    this.ui = ui;
    this.id = id;
    this.index = index;
    this.subtype = subtype;
    this.flags = flags;
  }

  private int spriteIndex() {
    // A negative result means the id is not in the subtype; then nothing is drawn and the size is
    // 0 plus the overlay.
    return index >= 0 ? index : ui.getDataStore().findId(subtype, id);
  }

  private Icon sprite() {
    int i = spriteIndex();
    return i < 0 ? null : ui.getDataStore().getSprite(subtype, i, flags);
  }

  private int scaled(int size) {
    // Flag 0x20 halves sprite sizes, rounding up, so 15 becomes 8.
    return (flags & 0x20) != 0 ? (size + 1) / 2 : size;
  }

  public int getWidth() {
    // Images from the image cache are never scaled by the flags.
    if (subtype < 0) {
      Image image = ui.getImage(id);
      return widthWithOverlay(image != null ? image.getWidth() : 0);
    }
    Icon sprite = sprite();
    return widthWithOverlay(sprite != null ? scaled(sprite.getWidth()) : 0);
  }

  public int getHeight() {
    if (subtype < 0) {
      Image image = ui.getImage(id);
      return heightWithOverlay(image != null ? image.getHeight() : 0);
    }
    Icon sprite = sprite();
    return heightWithOverlay(sprite != null ? scaled(sprite.getHeight()) : 0);
  }

  protected void paintImage(Graphics g, int x, int y) {
    if (subtype < 0) {
      Image image = ui.getImage(id);
      if (image != null) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
      }
      return;
    }
    int i = spriteIndex();
    if (i >= 0) {
      // The flags are passed on, so the store applies them when drawing.
      ui.getDataStore().draw(g, x, y, subtype, i, flags);
    }
  }
}
