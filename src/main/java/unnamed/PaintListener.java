package unnamed;

/**
 * Told by a {@link Widget} when a part of it must be painted again, or when it must be laid out again.
 */
public interface PaintListener {

  void paintRegion(Widget source, int x, int y, int width, int height);

  void paint(Widget source);
}
