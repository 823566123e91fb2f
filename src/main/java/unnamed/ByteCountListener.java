package unnamed;

/**
 * Told how many bytes went through a connection's stream (an InputStream: received, an OutputStream: sent).
 */
public interface ByteCountListener
{
  /**
   * The stream tells which of the connection's streams the count belongs to.
   */
  void onBytesTransferred(Object stream, int byteCount);
}
