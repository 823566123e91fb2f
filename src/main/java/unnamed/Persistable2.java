/*
 * Combines ArrayConsumer and StateListener with methods that write and read state through data
 * streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable2 extends ArrayConsumer, StateListener {

	public void writeTo(DataOutputStream out) throws IOException;
	
	public void readFrom(DataInputStream in) throws IOException;
	
}
