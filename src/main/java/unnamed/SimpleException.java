package unnamed;

/** A simple Exception used internally */
public class SimpleException extends ValidationException
{
	/**
	 * Both constructors only pass through to ValidationException.
	 */
	public SimpleException()
	{
		super();
	}

	public SimpleException(final String text)
	{
		super(text);
	}
}
