/*
 * Pairs a LayerStack, exposed as the layer, with a StringIndexer, exposed as the style; copyFrom
 * adds another source's style and layer to these two.
 */
package unnamed;

class LayerState implements LayerSource {

    private final LayerStack drawState;
    private final StringIndexer dataState;


    public LayerState() {

        drawState = new LayerStack();

        dataState = new StringIndexer();
    }

    public IndexedSearch getLayer() {
        return this.drawState;
    }

    public TextSource getStyle() {
        return this.dataState;
    }

    public void copyFrom(LayerSource layer) {
        this.dataState.addIndexer(layer.getStyle());
        this.drawState.addLayer(layer.getLayer());
    }
}
