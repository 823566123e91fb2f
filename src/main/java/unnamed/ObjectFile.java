package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Persists one ResourceLoader in a named file through the PersistentObject read and write hooks,
 * loading it back through the packet registry and deleting the file on reset.
 */
public class ObjectFile extends PersistentObject {

	private final String fileName;
	private ResourceLoader object;

	public ObjectFile(ResourceLoader object, String fileName,
			AbstractFileStore fileSystem) {
		super(fileName, fileSystem);
		this.fileName = fileName;
		this.object = object;
	}

	/**
	 * Format version zero, passed to the base class's load and save.
	 */
	protected short getVersion() {
		return 0;
	}

	public void readData(DataInputStream dis) throws IOException {
		try {
			// Replaces the held object with whatever the registry decodes; an
			// InstantiationException is rethrown as an IOException carrying its text.
			object = PacketRegistry.getInstance().readAndRelease(
					new DataReader((InputStream) dis));
		} catch (InstantiationException e) {
			throw new IOException(e.toString());
		}
	}

	public void reset() {
		// Removes only the stored file; the object already held in memory is kept.
		fileSystem.delete(fileName);
	}

	public void writeData(DataOutputStream dos) throws IOException {
		new DataWriter(dos).writeObject(object);
	}

	public ResourceLoader getObject() {
		return object;
	}

	public void load() throws IOException, VersionMismatchException {
		super.load();
	}

}
