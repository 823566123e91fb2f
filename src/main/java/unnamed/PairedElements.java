package unnamed;

/**
 * Holds map elements together with their names.
 */
public class PairedElements implements LayerSource
{
	private final RouteSegmentLoader elements;
	private final RouteSet elementNames;

	/**
	 * @param elements map elements
	 * @param elementNames names of the map elements
	 */
	public PairedElements(RouteSegmentLoader elements, RouteSet elementNames)
	{
		this.elements = elements;
		this.elementNames = elementNames;
	}

	public RouteSet getStyle()
	{
		return elementNames;
	}

	public RouteSegmentLoader getLayer()
	{
		return elements;
	}
}
