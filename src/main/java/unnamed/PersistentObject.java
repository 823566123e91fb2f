/*
 * load and save wrap the subclass's readData and writeData with a leading short version number.
 * load treats a file that cannot be opened as having nothing to load. It deletes a file whose
 * version does not match, then rethrows.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for objects stored in a file that starts with a version number. Extending class
 * must provide the version constant and implement reading and writing of the object.
 */
public abstract class PersistentObject {

	private final String fileName;

	protected final AbstractFileStore fileSystem;

	protected PersistentObject(String fileName, AbstractFileStore fileSystem) {
		this.fileName = fileName;
		this.fileSystem = fileSystem;
	}

	protected boolean matchesVersion(short version) {
		return (getVersion() == version);
	}

	protected abstract short getVersion();

	public abstract void reset();

	/**
	 * A NavigationException from openInput means there is no file, and load returns without
	 * calling readData.
	 */
	protected void load() throws IOException, VersionMismatchException {
		try {
			InputStream is;
			try {
				is = fileSystem.openInput(fileName);
			} catch (NavigationException e) {
				return;
			}
			DataInputStream dis = new DataInputStream(is);
			try {
				short rsPersistenceVer = dis.readShort();
				if (!matchesVersion(rsPersistenceVer)) {
					throw new VersionMismatchException();
				}
				readVersionedData(dis, rsPersistenceVer);
			} finally {
				DataStreams.closeInputQuietly(dis);
			}
		} catch (VersionMismatchException e) {
			// Deleting the mismatched file means later loads find no file until the next save
			// writes a current one.
			fileSystem.delete(fileName);
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * A null stream from openOutput skips saving. IOExceptions from writing or closing are
	 * wrapped, and a close failure in the finally block replaces any earlier one.
	 */
	public void save() throws WrappedIOException {
		OutputStream os = fileSystem.openOutput(fileName);
		if (os == null) {
			return;
		}
		DataOutputStream dos = new DataOutputStream(os);
		try {
			dos.writeShort(getVersion());
			writeData(dos);
		} catch (IOException e) {
			throw new WrappedIOException(e);
		} finally {
			try {
				dos.close();
			} catch (IOException e) {
				throw new WrappedIOException(e);
			}
		}
	}

	public abstract void writeData(DataOutputStream dos) throws IOException;

	public abstract void readData(DataInputStream dis) throws IOException;

	/**
	 * Subclasses may override this to read by version; matchesVersion accepts only getVersion()
	 * unless it is overridden too.
	 */
	protected void readVersionedData(DataInputStream dis, short version) throws IOException {
		readData(dis);
	}

}
