/*
 * Reads one place out of an AdrgRecord name table as a chain of parts. The chain starts at the
 * record's removed count plus this iterator's index and follows the next-index array until it
 * reaches -1. The header byte of each part gives its type, and its offset locates its string in
 * the packet source. The type-specific getters look up one part. toString, getTitle and
 * getSubtitle assemble display text from the chain, and getPoint turns it into an Address at the
 * current coordinates.
 */
package unnamed;

public class PlaceName extends PointIterator
{
	private final AdrgRecord nameTable;
	
	public PlaceName( AdrgRecord nameTable )
	{
		super( nameTable );
		this.nameTable = nameTable;
	}
	
	public String getCountry()
	{
		return findName( (byte)1 );
	}
	
	public String getCity()
	{
		return findName( (byte)3 );
	}
	
	public String getStreet()
	{
		return findName( (byte)4 );
	}
	
	public String getStreetNr()
	{
		return findName( (byte)5 );
	}
	
	private String findName(byte type)
	{
		// walk the chain until the requested type is found
		int i = AdrgRecord.getRemovedCount(nameTable) + getIndex();
		// Compares the current part's type first and only then checks for the end of the chain. A
		// match on the last part is still found, and null is returned only when no part has the
		// type.
		for( ; AdrgRecord.getHeaderBytes(nameTable)[ i ] != type; i = AdrgRecord.getIndexes(nameTable)[ i ] )
		{
			if( AdrgRecord.getIndexes(nameTable)[ i ] == -1 )
				return null;
		}
		return nameTable.packetSource.getString(AdrgRecord.getOffsets(nameTable)[ i ] );
		
	}
	
	/**
	 * Get the name of this place.
	 * @return the name of this place, e.g. "Warszawa, mazowieckie, Polska"
	 */
	public String toString()
	{
		// build name
		String s;
		int i = AdrgRecord.getRemovedCount(nameTable) + getIndex();
		StringBuffer sb = new StringBuffer();
		do
		{
			s = nameTable.packetSource.getString(AdrgRecord.getOffsets(nameTable)[ i ] );
			if( s.length() > 0 )
			{				
				// A street is put in front, followed by a space. A country is appended without a
				// separator, and any other part is appended followed by ", ". Empty parts are
				// skipped.
				if(  AdrgRecord.getHeaderBytes(nameTable)[ i ] == 4)
				{

					sb.insert( 0, ' ');
					sb.insert( 0, s);

				}
				else if( AdrgRecord.getHeaderBytes(nameTable) [i] == 1)
				{
					sb.append( s );
				}	
				else
				{
					sb.append( s );
					sb.append( ", ");
				}
			}
			i = AdrgRecord.getIndexes(nameTable)[ i ];
		}
		while( i != -1 );
		return sb.toString();
	}
	
	public String getTitle()
	{
		// build name
		String s;
		int i = AdrgRecord.getRemovedCount(nameTable) + getIndex();
		StringBuffer sb = new StringBuffer();
		do
		{
			s =nameTable.packetSource.getString(AdrgRecord.getOffsets(nameTable)[ i ] );
			if( s.length() > 0 )
			{
				if( AdrgRecord.getHeaderBytes(nameTable)[ i ] == 1 )
					sb.append( s );
				else if( !(AdrgRecord.getHeaderBytes(nameTable)[ i ] == 4
					        || AdrgRecord.getHeaderBytes(nameTable)[ i ] == 5
							|| ((getStreet() == null) && (AdrgRecord.getHeaderBytes(nameTable)[ i ] == 3))) ) 
				{
					sb.append( s );
					sb.append( ", ");
				}
			}
			i = AdrgRecord.getIndexes(nameTable)[ i ];
		}
		while( i != -1 );
		
		return sb.toString();
	}
	
	public String getSubtitle()
	{
		StringBuffer sb = new StringBuffer();
		String s = getStreet();
		// Shows the street, plus its number when one exists, and falls back to the city when the
		// street is missing or empty.
		if( s != null && s.length() > 0 )
		{
			sb.append( s );
			s = getStreetNr();
			if( s != null && s.length() > 0 )
				sb.append( ' ' ).append( s );
		}
		else
		{
			s = getCity();
			if( s != null && s.length() > 0 )
				sb.append( s );
		}
		return sb.toString();
	}
	
	/**
	 * Create an address point from this place.
	 * @return the address point
	 */
	public MapPoint getPoint()
	{
		// Parts missing from the chain become empty strings, so the address never holds nulls for
		// them.
		Address address = new Address();
		address.setCountry( normalizeName( getCountry() ) );
		address.setCity( normalizeName( getCity() ) );
		address.setStreet( normalizeName( getStreet() ) );
		address.setStreetNr( normalizeName( getStreetNr() ) );
		address.setHasCoordinates( true );
		address.setCoordinates( currentPoint() );
		return address;
	}
	
	/**
	 * A missing part of the place stays empty in the address.
	 */
	private static String normalizeName(String name)
	{
		return name == null ? "" : name;
	}
}
