package unnamed;

import java.io.IOException;

/**
 * A sprite of {@link IconCache}: the indexes of the cached images drawn one over another, its hot point
 * (the pixel that marks the position) and its size.
 */
public class Icon implements ResourceLoader {
  private static final int typeId = PacketRegistry.packFourCC('S', 'P', 'R', 'T');

  private short[] layers = new short[0];

  private short hotPointX;

  private short hotPointY;

  private short width;

  private short height;

  public int getType() {
    return typeId;
  }

  public void loadFrom(DataReader in) throws IOException {
    layers = in.readShortArray();
    hotPointX = in.readShort();
    hotPointY = in.readShort();
    width = in.readShort();
    height = in.readShort();
  }

  public void saveTo(PrimitiveWriter out) throws IOException {
    out.writeShortArray(layers);
    out.writeShort(hotPointX);
    out.writeShort(hotPointY);
    out.writeShort(width);
    out.writeShort(height);
  }

  /** The number of images the sprite is made of. */
  public int size() {
    return layers.length;
  }

  /** The index in the image cache of the given layer. */
  public int get(int layer) {
    return layers[layer];
  }

  public short getHotPointX() {
    return hotPointX;
  }

  public short getHotPointY() {
    return hotPointY;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
