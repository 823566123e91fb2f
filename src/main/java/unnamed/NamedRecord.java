/*
 * The only persisted state is the name, as one modified-UTF-8 string, so read consumes exactly
 * what write produces.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Common functionality a simple, named record has.
 */
public abstract class NamedRecord {
	private String name;

	public void write(DataOutputStream os) throws IOException {
		os.writeUTF(name);
	}

	public void read(DataInputStream is) throws IOException {
		name = is.readUTF();
	}
}
