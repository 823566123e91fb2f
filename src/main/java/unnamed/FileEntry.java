package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public interface FileEntry
{
    int getSize()
        throws WrappedIOException;
    boolean exists()
        throws WrappedIOException;
    /**
     * Only delete declares no WrappedIOException; it reports through its boolean result.
     */
    boolean delete();
    InputStream openInputStream()
        throws WrappedIOException;
    OutputStream openOutputStream()
        throws WrappedIOException;
}
