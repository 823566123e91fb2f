/*
 * Contract for writing either a byte range or a string to an output stream, returning an int.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {

    int write(byte[] aByteArray, int aOffset, int aLength, OutputStream anOutputStream) throws IOException;

    int write(String aString, OutputStream anOutputStream) throws IOException;

}
