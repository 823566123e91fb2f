/*
 * Objects with a type code that load from and save to streams.
 */
package unnamed;

import java.io.IOException;

public interface ResourceLoader {
	int getType();

	void loadFrom(final DataReader stream) throws IOException, InstantiationException;

	void saveTo(final PrimitiveWriter out) throws IOException;
}
