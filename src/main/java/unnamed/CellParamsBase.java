/*
 * Builds the cell parameter data from four key lists (mcc, mnc, lac, cid) that the subclass
 * supplies. Each key is qualified as category plus a separator plus the key. getEntries pairs each
 * qualified key with a looked-up value, in mcc, mnc, lac, cid order. createDictionary registers
 * every qualified key in a DeviceTypeRegistry and stores each registration result in the values
 * table. The constructor calls the subclass hooks, so they run before any subclass field
 * initialisers.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Base for cell parameter sources keyed by mcc, mnc, lac and cid.
 */
public abstract class CellParamsBase implements CellParamsSource
{
	private final String keySeparator;
	private final String[] mccKeys;
	private final String[] mncKeys;
	private final String[] lacKeys;
	private final String[] cidKeys;
	private final Hashtable values = new Hashtable();
	private final DeviceTypeRegistry dictionary;

	protected abstract String[] loadMccKeys();

	protected abstract String[] loadMncKeys();

	protected abstract String[] loadLacKeys();

	protected abstract String[] loadCidKeys();

	protected abstract String getKeySeparator();

	protected abstract Object lookupValue( String key, String category );

	protected abstract boolean isKnownKey( String key );
	
	
	public CellParamsBase()
	{
		mccKeys = loadMccKeys();
		mncKeys = loadMncKeys();
		lacKeys = loadLacKeys();
		cidKeys = loadCidKeys();
		// Wraps the subclass separator in dots. For example, a separator "s" gives ".s.", so mcc
		// key "260" becomes "mcc.s.260".
		keySeparator = new StringBuffer().append( "." ).append( getKeySeparator() ).append( "." ).toString();
		// Must run after the key arrays and separator are set, because createDictionary reads all
		// of them.
		dictionary = createDictionary();
	}
	

	public PreparedEntry[] getEntries()
	{
		// The array holds one entry per key across the four lists. For example, 2 mcc, 1 mnc, 0
		// lac and 3 cid keys give 6 entries, and the mnc entry lands at index 2.
		final int length = mccKeys.length + mncKeys.length + lacKeys.length + cidKeys.length;
		final PreparedEntry[] cellResponses = new PreparedEntry[ length ];
		int id = 0;
		String key;
		Object value;
		for( int i = 0; i < mccKeys.length; i++ )
		{
			key = mccKeys[ i ];
			value = lookupValue( key, "mcc" );
			cellResponses[ id ] = new PreparedEntry( new StringBuffer().append( "mcc" ).append( keySeparator ).append(
					key ).toString(), value );
			id++;
		}
		for( int i = 0; i < mncKeys.length; i++ )
		{
			key = mncKeys[ i ];
			value = lookupValue( key, "mnc" );
			cellResponses[ id ] = new PreparedEntry( new StringBuffer().append( "mnc" ).append( keySeparator ).append(
					key ).toString(), value );
			id++;
		}
		for( int i = 0; i < lacKeys.length; i++ )
		{
			key = lacKeys[ i ];
			value = lookupValue( key, "lac" );
			cellResponses[ id ] = new PreparedEntry( new StringBuffer().append( "lac" ).append( keySeparator ).append(
					key ).toString(), value );
			id++;
		}
		for( int i = 0; i < cidKeys.length; i++ )
		{
			key = cidKeys[ i ];
			value = lookupValue( key, "cid" );
			cellResponses[ id ] = new PreparedEntry( new StringBuffer().append( "cid" ).append( keySeparator ).append(
					key ).toString(), value );
			id++;
		}

		return cellResponses;
	}

	public DeviceTypeRegistry getRoot()
	{
		return dictionary;
	}

	public DeviceTypeRegistry createDictionary()
	{
		final DeviceTypeRegistry cellDictionary = new DeviceTypeRegistry();
		fillDictionary( cellDictionary, mccKeys, new StringBuffer().append( "mcc" ).append( keySeparator ).toString() );
		fillDictionary( cellDictionary, mncKeys, new StringBuffer().append( "mnc" ).append( keySeparator ).toString() );
		fillDictionary( cellDictionary, lacKeys, new StringBuffer().append( "lac" ).append( keySeparator ).toString() );
		fillDictionary( cellDictionary, cidKeys, new StringBuffer().append( "cid" ).append( keySeparator ).toString() );

		return cellDictionary;
	}

	private void fillDictionary( final DeviceTypeRegistry dict, final String[] keys, final String prefix )
	{
		for( int i = 0; i < keys.length; i++ )
		{
			final String preparedKey = new StringBuffer().append( prefix ).append( keys[ i ] ).toString();
			// The registry records whether the subclass knows the raw key. Its return value is
			// stored under the qualified key, so each call to createDictionary puts these entries
			// into the shared values table again.
			values.put( preparedKey, dict.registerKey( preparedKey, isKnownKey( keys[ i ] ) ) );
		}

	}

	public Hashtable getProperties()
	{
		return values;
	}

	public Object getValue( final String key )
	{
		Object result;
		// A known key yields a Long zero and any other key yields the string "unknown". No
		// key-specific value is looked up here.
		if( isKnownKey( key ) )
			result = new Long( 0 );
		else
			result = "unknown";
		return result;
	}
}
