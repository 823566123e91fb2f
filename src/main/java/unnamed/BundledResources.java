package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens resources bundled with the application.
 */
public final class BundledResources {
    private static BundledResources instance;

    private BundledResources() {
    }

    public InputStream openResource(String path) throws IOException {
        InputStream result = getClass().getResourceAsStream(path);

        // A missing resource becomes an IOException, so callers never get null.
        if (result == null) throw new IOException(path);

        return result;
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized BundledResources getInstance() {
        if (instance == null) instance = new BundledResources();

        return instance;
    }
}
