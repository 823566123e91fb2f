package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encoding of a connection's streams: a handshake on the raw streams, then wrappers for both directions.
 */
public interface Codec
{
  void transcode(InputStream in, OutputStream out);

  OutputStream wrapOutput(OutputStream out);

  InputStream wrapInput(InputStream in);
}
