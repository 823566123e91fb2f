/*
 * Contract for objects that save themselves to and restore themselves from binary data streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Represent binary-stream loadable objects */

public interface Persistable {
   void write(DataOutputStream os) throws IOException;
   void read(DataInputStream is) throws IOException;
}
