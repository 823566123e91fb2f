/*
 * File entry backed by a named record store, which opens a new handle for each query. A store that
 * cannot be found makes getSize throw NavigationException and makes exists return false. Other
 * record-store errors are wrapped in WrappedIOException.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

class RecordStoreStorage implements FileEntry {

	private final RecordStoreFileSystem owner;
	private final String name;

	RecordStoreStorage(final RecordStoreFileSystem owner, final String name) {
		this.owner = owner;
		this.name = name;
	}

	public int getSize() throws WrappedIOException {
		try {
			final RecordStoreReader handle = new RecordStoreReader(name);
			final int len = handle.getSize();
			handle.close();
			return len;
		} catch (RecordStoreNotFoundException e) {
			throw new NavigationException(e);
		} catch (RecordStoreException e) {
			throw new WrappedIOException(e);
		}
	}

	public boolean exists() throws WrappedIOException {
		RecordStoreReader readHandle = null;
		try {
			readHandle = new RecordStoreReader(name);
			// Opening the store is enough to prove it exists, and the finally block closes the
			// handle before the result is returned.
			return true;
		} catch (RecordStoreNotFoundException e) {
			return false;
		} catch (RecordStoreException e) {
			throw new WrappedIOException(e);
		} finally {
			if (readHandle != null) {
				try {
					readHandle.close();
				} catch (RecordStoreException e) {
					throw new WrappedIOException(e);
				}
			}
		}
	}

	public boolean delete() {
		// Deletion goes through SectorStore by name rather than through the owner.
		return SectorStore.deleteSectors(name);
	}

	public InputStream openInputStream() throws WrappedIOException {
		return new RecordStoreStream(name);
	}

	public OutputStream openOutputStream() throws WrappedIOException {
		return new RecordStoreBuffer(name);
	}
}
