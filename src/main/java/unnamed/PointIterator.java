/*
 * Walks the points of a PacketBase by index, from 0 up to the count that getKind reports.
 * Coordinates come from the packet's levels array, where each point owns two fixed-point entries,
 * longitude then latitude, and per-point distances come from an optional dst array in its
 * properties. Subclasses supply the title, subtitle and map point for the current index.
 */
package unnamed;

import java.util.NoSuchElementException;

public abstract class PointIterator {
  
  private int index;
  private final PacketBase source;
  
  public PointIterator(final PacketBase source) {
    this.source = source;
  }
  
  protected final int getIndex() {
    return this.index;
  }
  
  public final boolean hasNext() {
    return this.index < this.source.getKind();
  }
  
  /**
   * Throws NoSuchElementException once the index has reached the count.
   */
  public final void advance() {
    if (!this.hasNext()) {
      throw new NoSuchElementException();
    }
    ++this.index;
  }
  
  public final GeoPoint currentPoint() {
    final GeoPoint out = new GeoPoint();
    // Point i reads levels[2i] and levels[2i+1], e.g. index 3 reads entries 6 and 7; each call
    // builds a new GeoPoint.
    int base = 2 * this.index;
    out.longitude = FixedPoint.toDouble(this.source.levels[base++]);
    out.latitude = FixedPoint.toDouble(this.source.levels[base]);
    return out;
  }
  
  /**
   * Gives -1 when the packet has no properties or no dst array.
   */
  public int getDistance() {
    if (this.source.properties != null) {
      final int[] dist = this.source.properties.getIntArray("dst");
      if (dist != null) {
        return dist[this.index];
      }
    }
    return -1;
  }
  
  public final int getIndexValue() {
    return PacketBase.getIndexes(this.source)[this.index];
  }
  
  public abstract String toString();
  
  public abstract MapPoint getPoint();
  
  public abstract String getTitle();
  
  public abstract String getSubtitle();
  
  public int getImageIndex() {
    return -1;
  }
  
  public boolean isSpecial() {
    return false;
  }
  
  public boolean isMarked() {
    return false;
  }
  
  protected String nullToEmpty(final String in) {
    return (in == null) ? "" : in;
  }
  
}
