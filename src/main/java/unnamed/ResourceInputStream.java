/*
 * Reads pass straight through to the wrapped stream. Closing the stream also deletes the named
 * file from the store, so the file is removed once its reader is done with it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

class ResourceInputStream extends InputStream
{
	InputStream stream;
	String name;
	AbstractFileStore store;
	private final MapCache owner;

	public ResourceInputStream(MapCache owner, InputStream stream, AbstractFileStore store, String name )
	{
		this.owner = owner;
		this.stream = stream;
		this.store = store;
		this.name = name;
	}

	public int read() throws IOException
	{
		return stream.read();
	}

	public int read(byte b[]) throws IOException
	{
		return stream.read(b);
	}

	public int read(byte b[], int off, int len) throws IOException
	{
		return stream.read(b, off, len);
	}
	
	public void close() throws IOException
	{
		stream.close();
		// Runs only when the stream closes without an exception. If stream.close throws, the file
		// stays in the store.
		store.delete( name );
	}
}
