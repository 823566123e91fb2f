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
    public RouteSet getConfig()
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

	public void copyFrom(final RouteProvider layer)
	{
		super.copyFrom(layer);
		markers.copyFrom(layer.getProfile());
		terrain.copyFrom(layer.getConfig());
		overlays.union(layer.getNetwork());
	}

}
