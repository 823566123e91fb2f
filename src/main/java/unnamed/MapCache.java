/*
 * Saves each incoming stream as a numbered file map_cache.N in the app file store, numbering from
 * 0 for each instance, and reopens them by a 1-based index. Opening one deletes every other
 * numbered file so only the one being read is kept.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MapCache implements StreamSource {

    private int counter = 0;
    private final AbstractFileStore cacheStorage = AppController.getInstance().getFileSystem();

    public void load(InputStream input) {
        String name = new StringBuffer().append("").append(counter++).toString();
        try {
            OutputStream os = cacheStorage.openOutput(new StringBuffer().append("map_cache.").append(name).toString());
            if (os != null) {
                DataStreams.copyStream(input, os);
                os.close();
            }
        } catch (IOException e) {
            // On a copy failure the partial file is removed; the counter has already moved on, so
            // that number is not used again.
            cacheStorage.delete(new StringBuffer().append("map_cache.").append(name).toString());
        }
    }

    public DataInputStream openStream(int index) {
        // Index is 1-based: openStream(1) reads map_cache.0, the first stream loaded.
        String name = new StringBuffer().append("map_cache.").append(index - 1).toString();

        InputStream input = null;
        try {
            input = cacheStorage.openInput(name);
        } catch (NavigationException e) {
            return null;
        } catch (WrappedIOException e) {
            return null;
        }

        // Eviction runs only after the open succeeded; a failed open returns null and deletes
        // nothing.
        evictOthers(index - 1);
        return new DataInputStream(new ResourceInputStream(this, input, cacheStorage, name));
    }

    private void evictOthers(int currentIndex) {
        for (int i = 0; i < counter; i++) {
            if (i != currentIndex) {
                cacheStorage.delete(new StringBuffer().append("map_cache.").append(i).toString());
            }
        }
    }
}
