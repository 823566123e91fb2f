package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public interface Connection2
{
    int getResponseCode()
        throws WrappedIOException;
    boolean isConnected()
        throws WrappedIOException;
    boolean isClosed();
    InputStream openInputStream()
        throws WrappedIOException;
    OutputStream openOutputStream()
        throws WrappedIOException;
}
