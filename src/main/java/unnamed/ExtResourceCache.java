/*
 * Keeps a persisted version record for a set of external resources and guards access to them. The
 * constructor loads the record and wipes both cache files if loading throws. readData marks the
 * cache failed when the stored format marker differs from the built-in one. readFrom replaces
 * everything from a stream: it clears the files, saves the new version and then reads the
 * resources. While failed, readResource returns null; isReady also reports true in that state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ExtResourceCache extends PersistentObject {
    
    /**
     * Format marker written first by writeData and compared byte for byte in readData; a stored
     * record with any other marker is treated as failed.
     */
    private static final byte[] expectedVersion = new byte[] { -107, 4, -79,
            0, 28, -65, 107, 75, 18, -72, -110, 73, 124, -114, -55, 82, };

    private byte[] version;
    private boolean failed;
    private final ExternalResources store;
    
    public ExtResourceCache(AbstractFileStore fileSystem) {
        this(fileSystem, null);
    }
    
    /**
     * Any exception from load, such as a missing or damaged record, deletes both the version file
     * and the resource file, so the object starts from an empty cache.
     */
    protected ExtResourceCache(AbstractFileStore fileSystem, ItemSource provider) {
        super("mp.extresver", fileSystem);
        
        this.store = createStore(fileSystem, provider);
        
        try {
            load();
        } catch (Exception ex) {
            clearCache();
        }
    }
    
    protected ExternalResources createStore(AbstractFileStore fileSystem, ItemSource provider) {
        return new ResourceCache(fileSystem);
    }

    /**
     * A version mismatch raised by the store is turned into a plain IOException carrying message
     * 162, so callers only handle IOException.
     */
    public final void loadResources() throws IOException {
        try {
            store.loadResources(this);
        } catch (VersionMismatchException ex) {
            throw new IOException(Messages.get(162));
        }
    }
    
    public final void releaseResources() {
        store.releaseResources();
    }
    
    /**
     * True whenever the store has nothing loaded, or when the stored record was rejected as
     * failed.
     */
    public final boolean isReady() {
        return !store.isLoaded() || failed;
    }
    
    public final byte[] readResource(String path) {
        return failed ? null : store.readResourceBytes(path);
    }
    
    /**
     * Order matters: old files are deleted first, and the new version is saved before the
     * resources are read. If reading fails with WrappedIOException, both files are deleted again
     * so no version record is left without its resources, and the exception is rethrown.
     */
    void readFrom(DataInputStream dis, TitleListener indicator) throws IOException {
        try {
            clearCache();
            
            byte[] newVersion = DataStreams.readByteArray(dis);
            version = newVersion;
            save();
            
            store.readResources(dis, indicator, fileSystem);
            failed = false;
        } catch (WrappedIOException ex) {
            clearCache();
            throw ex;
        }
    }

    /**
     * The marker comes first, so readData can reject the record before it reads the version.
     */
    public void writeData(DataOutputStream dos) {
        DataStreams.writeByteArray(expectedVersion, dos);
        DataStreams.writeByteArray(version, dos);
    }

    /**
     * On a marker mismatch the version field is left unchanged and failed is set; failed is
     * cleared again only by a successful readFrom.
     */
    public void readData(DataInputStream dis) throws IOException {
        byte[] updatedFromVersion = DataStreams.readByteArray(dis);
        if (!sameBytes(updatedFromVersion, expectedVersion)) {
            failed = true;
        } else {
            version = DataStreams.readByteArray(dis);
        }
    }
    
    public final void clearCache() {
        fileSystem.delete("mp.extresver");
        fileSystem.delete("mp.extres");
    }
    
    /**
     * A null array on either side counts as different, so a missing marker always makes readData
     * mark the cache failed.
     */
    private static final boolean sameBytes( byte[] b1, byte[] b2 ) {
        if (null == b1 || null == b2) {
            return false;
        }
        
        if (b1.length != b2.length) {
            return false;
        }
        
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        
        return true;
    }

    protected short getVersion() {
        return 0;
    }

    public void reset() {}
    
}
