package unnamed;

class LayerState implements LayerSource {

    private final SimpleIndexedSearch drawState;
    private final StringIndexer dataState;


    public LayerState() {

        drawState = new SimpleIndexedSearch();

        dataState = new StringIndexer();
    }

    public IndexedSearch getLayer() {
        return this.drawState;
    }

    public RouteSet getStyle() {
        return this.dataState;
    }

    public void copyFrom(LayerSource layer) {
        this.dataState.copyFrom(layer.getStyle());
        this.drawState.copyFrom(layer.getLayer());
    }
}
