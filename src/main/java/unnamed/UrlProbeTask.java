package unnamed;

/**
 * Requests a URL synchronously through an HttpTask and reports success as true. Any failure
 * becomes a ProblemException with one of two messages, chosen by whether the error was a
 * SecurityException. If the task was cancelled, it returns false instead.
 */
public class UrlProbeTask extends ProgressTask
{
	private final HttpTask invoker;
	private final String url;
	private final int timeout;
	
	public UrlProbeTask( HttpTask invoker, String url, int timeout )
	{
		this.invoker = invoker;
		this.url = url;
		this.timeout = timeout;
	}
	
	public boolean execute() throws ProblemException
	{
		try
		{
			invoker.runSync( url, timeout );
			return true;
		}
		catch( Exception e )
		{
			if( e instanceof SecurityException )
			{
				// A failure after cancellation is not reported. Control falls through to return
				// false.
				if( !cancelled )
				{
					throw new ProblemException( Messages.get( 564 ) );
				}
			}
			else
			{
				if( !cancelled )
				{
					throw new ProblemException( Messages.get( 445 ) );
				}
			}
			return false;
		}
	}
}
