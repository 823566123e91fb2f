/*
 * Base for persisted resources stored under a fixed record name with version 0, which track
 * whether loading succeeded through a flag. loadResources clears the flag, calls load(), and
 * requires something during load to call setLoaded(true), or it throws a NavigationException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class ExternalResources extends PersistentObject implements Pausable {
	private boolean resourcesLoaded;

	protected ExternalResources(AbstractFileStore fileSystem) {
		super("mp.extres", fileSystem);
	}

	@Override
	protected short getVersion() {
		return 0;
	}

	final boolean isLoaded() {
		return this.resourcesLoaded;
	}

	final void setLoaded(boolean resourcesExist) {
		this.resourcesLoaded = resourcesExist;
	}

	final void loadResources(ExtResourceCache manager) throws IOException, VersionMismatchException {
		try {
			setLoaded(false);
			load();
			if (!isLoaded()) {
				throw new NavigationException("External resources loading failed - resources doesn't exist in record store");
			}
		} catch (WrappedIOException e) {
			// Releases the subclass's resources, then empties the caller's cache, then rethrows
			// the same exception.
			releaseResources();
			manager.clearCache();
			throw e;
		}
	}

	public final void reset() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	abstract void readResources(DataInputStream stream, TitleListener titleListener, AbstractFileStore iconFileManager)
			throws IOException;

	abstract void releaseResources();

	abstract byte[] readResourceBytes(String name);
}
