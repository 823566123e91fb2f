package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the POI subcategory icons (the ui's IconCache) in step with the server: the icon set travels
 * as a record of the composite settings sync, is stored locally and loaded again at start.
 */
public class SubCategoriesFetch extends NetworkTask {

    private static final String FILE_NAME = "nx.poi.icons";

    /** Runs the composite sync that carries the subcategory icons. */
    protected boolean doExecute() throws IOException, LoadException, ProblemException {
        return new ServerSync().sync(this.connection, this);
    }

    /** Loads the stored icon set into the cache. */
    public static void fetchSubCategories(IconCache icons, AbstractFileStore fileSystem) {
        ObjectFile file = new ObjectFile(new PropertyBag(), FILE_NAME, fileSystem);
        // A missing, unreadable or version-mismatched file is ignored, and the cache is left as it
        // was.
        try {
            file.load();
            icons.load((PropertyBag) file.getObject());
        } catch (VersionMismatchException e) {
        } catch (IOException e) {
        }
    }

    /** Writes the hash of the icon set the client holds. */
    protected static void writeData(DataOutputStream dos) throws IOException {
        PropertyBag request = new PropertyBag();
        Integer hash = AppController.getInstance().getUi().getDataStore().getHash();
        // With no stored set there is no hash, and the request then carries no "hsh" entry.
        if (hash != null) {
            request.put("hsh", hash.intValue());
        }
        request.save(dos);
    }

    /** Reads the icon set; an empty one means the client's is up to date. */
    protected static void readData(DataInputStream dis) throws IOException, ProblemException {
        try {
            PropertyBag icons = PropertyBag.load((InputStream) dis);
            AppController context = AppController.getInstance();
            // The set is written to disk only when the data store accepts it, that is, when load
            // returns true. Otherwise the stored file stays as it is.
            if (context.getUi().getDataStore().load(icons)) {
                new ObjectFile(icons, FILE_NAME, context.getFileSystem()).save();
            }
        } catch (InstantiationException e) {
            // Both decoding failures become the same problem message, 765.
            throw new ProblemException(Messages.get(765));
        } catch (WrappedIOException e) {
            throw new ProblemException(Messages.get(765));
        }
    }
}
