/*
 * Declares what a map view offers: position, zoom, rotation and scale, an overlay point, a
 * listener, animation control and a range check.
 */
package unnamed;

public interface MapViewController {
  void setMode(int mode);
  void setRotation(double rotation);
  void refresh4();
  void clear();
  void setView(boolean transition, float zoom, double longitude, double latitude, double rotation);
  void setZoomTarget(double zoom);
  void reset();
  void setScale(float scale);
  void setListener(VariantValue listener);
  void setOverlay(GeoPoint overlay);
  void startAnimation();
  void stopAnimation();
  boolean isAnimating();
  boolean isInRange(float zoom, double center);
}
