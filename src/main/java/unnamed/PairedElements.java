package unnamed;

/**
 * Holds map elements together with their names.
 */
public class PairedElements implements LayerSource
{
	private final IndexedSearch elements;
	private final TextSource elementNames;

	/**
	 * @param elements map elements
	 * @param elementNames names of the map elements
	 */
	public PairedElements(IndexedSearch elements, TextSource elementNames)
	{
		this.elements = elements;
		this.elementNames = elementNames;
	}

	/**
	 * getStyle returns the names source and getLayer the elements, as passed to the constructor.
	 */
	public TextSource getStyle()
	{
		return elementNames;
	}

	public IndexedSearch getLayer()
	{
		return elements;
	}
}
