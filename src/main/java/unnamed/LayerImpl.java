/*
 * Layer state that owns its own bounding box, string indexer and segment locator and exposes them
 * through the RouteProvider getters.
 */
package unnamed;

/**
 * State implementation
 * 
 */
class LayerImpl
	extends LayerState
	implements RouteProvider
{
	private final BoundingBox overlays;

	private final StringIndexer terrain;

	private final SegmentLocator markers;

	LayerImpl()
	{
		overlays = new BoundingBox();
		terrain = new StringIndexer();
		markers = new SegmentLocator();
	}

    @Override
    public TextSource getConfig()
	{
		return terrain;
	}

    @Override
    public BoundingBox getNetwork()
	{
		return overlays;
	}

    @Override
    public TileLookup getProfile()
	{
		return markers;
	}

	/**
	 * Copies the base state, then adds the other layer's profile, config and network into this
	 * layer's own objects rather than replacing them.
	 */
	public void copyFrom(final RouteProvider layer)
	{
		super.copyFrom(layer);
		markers.addIndexer(layer.getProfile());
		terrain.addIndexer(layer.getConfig());
		overlays.union(layer.getNetwork());
	}

}
