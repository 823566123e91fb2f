/*
 * Extends LayerSource with accessors for a text-source config, a bounding-box network and a
 * tile-lookup profile.
 */
package unnamed;

public interface RouteProvider extends LayerSource {
  TextSource getConfig();
  BoundingBox getNetwork();
  TileLookup getProfile();
}
