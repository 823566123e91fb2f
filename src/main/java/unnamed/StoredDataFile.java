/*
 * Keeps a property bag persisted under a file name through the parent class and tells a callback
 * whenever the bag is replaced. The flag passed to the callback is true after loading or resetting
 * and false before saving.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StoredDataFile extends PersistentObject {

    private final ResultCallback peer;
    private final String fileName2;
    private PropertyBag data;

    public StoredDataFile(ResultCallback peer2, String fileName, AbstractFileStore fileStore) {
        super(fileName, fileStore);
        this.peer = peer2;
        this.fileName2 = fileName;
        this.data = new PropertyBag();
    }

    protected short getVersion() {
        return (short) 0;
    }

    public void readData(DataInputStream is) throws IOException {
        try {
            // An InstantiationException while parsing is turned into an IOException so that
            // callers see one failure type.
            this.data = PropertyBag.load((InputStream) is);
        } catch (InstantiationException e) {
            throw new IOException(e.toString());
        }
    }

    public void writeData(DataOutputStream dos) throws IOException {
        this.data.save(dos);
    }

    /**
     * Deletes the stored file and hands the callback a new empty bag.
     */
    public void reset() {
        this.fileSystem.delete(this.fileName2);
        this.peer.onResult(this.data = new PropertyBag(), true);
    }

    protected void load() throws IOException, VersionMismatchException {
        super.load();
        this.peer.onResult(this.data, true);
    }

    public void save() throws WrappedIOException {
        // data is replaced by an empty bag before super.save, so any writeData call made during
        // the save writes that empty bag.
        this.peer.onResult(this.data = new PropertyBag(), false);
        super.save();
    }
}
