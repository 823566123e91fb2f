package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Source of resource streams.
 */
public interface StreamSource{
	void load(InputStream in);

	/**
	 * Resources are opened by integer id as data streams.
	 */
	DataInputStream openStream(int id);
}
