/*
 * Layer state that adds four LongValueHolder buffers, exposed as providers C to F. copyFrom first
 * copies the base state, then gives each buffer the matching provider of the source through
 * addIndexer, pairing buffer A with C through buffer D with F.
 */
package unnamed;

class RouteLayer extends LayerState
    implements SettingsSource
{
    private final LongValueHolder bufferA;
    private final LongValueHolder bufferB;
    private final LongValueHolder bufferC;
    private final LongValueHolder bufferD;

    public RouteLayer() {
        bufferA = new LongValueHolder();
        bufferB = new LongValueHolder();
        bufferC = new LongValueHolder();
        bufferD = new LongValueHolder();
    }

    public LongIndexedSource getProviderC() {
        return bufferA;
    }

    public LongIndexedSource getProviderD() {
        return bufferB;
    }

    public LongIndexedSource getProviderE() {
        return bufferC;
    }

    public LongIndexedSource getProviderF() {
        return bufferD;
    }

    /**
     * The buffers are final, so copying passes the source providers into the same four holders
     * rather than replacing them.
     */
    public void copyFrom(SettingsSource layer) {
        super.copyFrom(layer);
        bufferA.addIndexer(layer.getProviderC());
        bufferB.addIndexer(layer.getProviderD());
        bufferC.addIndexer(layer.getProviderE());
        bufferD.addIndexer(layer.getProviderF());
    }
}
