package unnamed;

/**
 * Unchecked, so it can leave prompt loops without throws clauses. The marker is null unless the
 * marker constructor was used.
 */
public final class MarkerException extends RuntimeException
{
	/**
	 * A {@link ControlMarker} associated with this exception
	 */
	private final ControlMarker marker;

	/**
	 * Constructs new exception without message
	 * 
	 * @see Exception#Exception()
	 */
	public MarkerException()
	{
		marker = null;
	}

	/**
	 * Constructs new exception with a marker
	 * 
	 * @param endMarker internal marker associated with this exception
	 */
	public MarkerException(final ControlMarker endMarker)
	{
		// Null is rejected, so a non-null getMarker always means this constructor was used.
		if (endMarker == null)
			throw new NullPointerException("CFM");

		marker = endMarker;
	}

	/**
	 * Constructs new exception with spelled message
	 *
	 * @param text exception description
	 * @see Exception#Exception(String)
	 */
	public MarkerException(final String text)
	{
		super(text);
		marker = null;
	}

	/**
	 * Gets {@link ControlMarker} associated with this exception
	 * 
	 * @return associated {@link ControlMarker} if any or {@code null}
	 */
	public ControlMarker getMarker()
	{
		return marker;
	}
}
