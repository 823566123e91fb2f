package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens resources bundled with the application.
 */
public final class ResourceLoader2 {
    private static ResourceLoader2 instance;

    private ResourceLoader2() {
    }

    public InputStream openResource(String path) throws IOException {
        InputStream result = getClass().getResourceAsStream(path);

        if (result == null) throw new IOException(path);

        return result;
    }

    public static synchronized ResourceLoader2 getInstance() {
        if (instance == null) instance = new ResourceLoader2();

        return instance;
    }
}
