/*
 * Keeps user search state in one PropertyBag, saved as "nx.props" through PersistentObject. The
 * bag always holds a "tv" sub-bag, which getTrips returns. It also holds string lists for recent
 * queries ("fsq", at most 30) and phone numbers ("mpn", at most 10). Updates go through saveList,
 * which merges the new list with the stored one and saves at once. createSearchModel combines
 * recent queries, contact names and an optional bundled dictionary into a HintDictionary.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class SearchHistory extends PersistentObject
{
	private volatile PropertyBag cache;

	public SearchHistory( final AbstractFileStore fileSystem )
	{
		super( "nx.props", fileSystem );
		cache = createEmptyProps();
	}

	protected short getVersion()
	{
		return 0;
	}

	public void readData( final DataInputStream dis )
			throws IOException
	{
		try
		{
			final PropertyBag props = PropertyBag.load( (InputStream)dis );
			// Data saved without the "tv" sub-bag gets an empty one, so getTrips never finds it
			// missing.
			if( !props.containsKey( "tv" ) )
				props.put( "tv", new PropertyBag() );
			cache = props;
		}
		catch( final InstantiationException e )
		{
			// Turns a PropertyBag load failure into an IOException, the only checked error that
			// readData declares.
			throw new IOException( e.toString() );
		}
	}
	
	public void writeData( final DataOutputStream dos ) throws IOException
	{
		cache.save( dos );
	}

	public void reset()
	{
		fileSystem.delete( "nx.props" );
		cache = createEmptyProps();
	}

	private static PropertyBag createEmptyProps()
	{
		final PropertyBag empty = new PropertyBag();
		empty.put( "tv", new PropertyBag() );
		return empty;
	}
	
	public PropertyBag getTrips()
	{
		return cache.getProperties( "tv" );
	}
	
	private String[] readList( final String key )
	{
		String[] result;
		PropertyBag props = cache;
		result = props.containsKey( key ) ?
				props.getStringArray( key ) : null;
		// A missing key or a null array gives an empty array, so callers never get null.
		return result == null ? new String[ 0 ] : result;
	}

	private void saveList( final String key, String[] recent, final int maxCount ) throws ProblemException
	{
		// An empty input leaves the stored list untouched and saves nothing.
		if( recent.length > 0 )
		{
			// make table
			final String[] previous = readList( key );
			final Hashtable strings = new Hashtable();
			for( int i = 0; i < previous.length; i++ )
			{
				final String text = previous[ i ];
				strings.put( text, text );
			}
			// trim
			int n = recent.length;
			for( int i = 0; i < n; i++ )
			{
				// Trims each new entry in the caller's array and removes it from the old set. Old
				// entries that remain are appended after the new ones, in their old order. For
				// example, old [a,b,c] and new [" b","d"] give [b,d,a,c], which a limit of 3 cuts
				// to [b,d,a].
				strings.remove( recent[ i ] = recent[ i ].trim() );
			}
			final String[] merged = new String[ n + strings.size() ];
			System.arraycopy( recent, 0, merged, 0, n );
			// merge
			for( int i = 0; i < previous.length; i++ )
			{
				final String text = previous[ i ];
				// Removing each old entry as it is appended stops duplicates in the old list from
				// being added twice, which keeps the count within the size of merged.
				if( strings.remove( text ) != null )
					merged[ n++ ] = text;
			}
			// trim
			final String[] array = new String[ Math.min( merged.length, maxCount ) ];
			System.arraycopy( merged, 0, array, 0, array.length );
			// The in-memory cache changes before the save. If the save fails, the new list stays
			// in memory and the error reaches the caller as a ProblemException.
			cache.put( key, array );
			try
			{
				// done, store
				save();
			}
			catch( WrappedIOException e )
			{
				PacketErrors.throwError( e );
			}
		}
	}
	
	private String[] getUserPointNames()
	{
		MapPoint[] points = AppController.getInstance().getSession().getContactStore().getPoints( false );
		String[] upNames = null;
		if( points != null && points.length > 0 )
		{
			upNames = new String[ points.length ];
			for( int i = 0; i < points.length; i++ )
				upNames[ i ] = points[ i ].getName();
		}
		return upNames == null ? new String[ 0 ] : upNames;
	}
	
	public HintDictionary createSearchModel()
	{
		// load built-in dictionary
		Dictionary dict = null;
		try
		{
			// If the bundled dictionary fails to load, dict stays null and only the recent queries
			// and contact names feed the hints.
			dict = new Dictionary( BundledResources.getInstance().openResource( "/res/dictionary.bin" ) );
		}
		catch( Throwable t )
		{
			// go on without the built-in dictionary
		}
		
		// load recently typed queries
		final String[] recent = readList( "fsq" );
		// add user places
		final String[] userPoints = getUserPointNames();
		// Recent queries come first, followed by the names of the user's saved points.
		final String[] additional = new String[ recent.length + userPoints.length ];
		System.arraycopy( recent, 0, additional, 0, recent.length );
		System.arraycopy( userPoints, 0, additional, recent.length, userPoints.length );
		// create search model
		return new HintDictionary( dict, additional, 20 );
	}

	public void setRecentQueries( final String[] queries ) throws ProblemException
	{
		saveList( "fsq", queries, 30 );
	}
	
	public String[] getPhoneNumbers()
	{
		return readList( "mpn" );
	}
	
	public void setPhoneNumbers( final String[] phoneNumbers ) throws ProblemException
	{
		saveList( "mpn", phoneNumbers, 10 );
	}
}
