package unnamed;

/**
 * Width and height of a {@link Widget}, filled in by {@link Widget#measure(Size)}
 * and held by a {@link Rect}.
 */
public final class Size {
  private int width;
  private int height;

  public Size() {
  }

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void copyFrom(Size other) {
    width = other.width;
    height = other.height;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void set(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void setSize(int width, int height) {
    set(width, height);
  }

  public void put(int width, int height) {
    set(width, height);
  }

  /**
   * Grows this size so that it also holds the other one (children laid out on top of each other).
   */
  public void include(Size other) {
    width = Math.max(width, other.width);
    height = Math.max(height, other.height);
  }

  public void add(Size other) {
    include(other);
  }

  public boolean isEmpty() {
    return width <= 0 || height <= 0;
  }

  public int hashCode() {
    return 31 * width + height;
  }

  public boolean equals(Object obj) {
    if (obj instanceof Size) {
      Size other = (Size) obj;
      return width == other.width && height == other.height;
    }
    return false;
  }
}
