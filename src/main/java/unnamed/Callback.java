package unnamed;

/**
 * Consumer of an area.
 */
public interface Callback {

	/**
	 * Invoked with the chosen area.
	 * 
	 * @param area the cell area
	 */
	public void onChosen(BoundingBox area);
}
