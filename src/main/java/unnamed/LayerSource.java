package unnamed;

/**
 * A map layer: its elements and their names.
 */
public interface LayerSource {

    IndexedSearch getLayer();

    TextSource getStyle();
}
