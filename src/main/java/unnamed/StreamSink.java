/*
 * Interface for objects that take a CryptoRandom listener and read bytes into caller-supplied
 * buffers.
 */
package unnamed;

public interface StreamSink
{

	public abstract void setListener(final CryptoRandom l);

	public abstract int readInto(final byte[] buffer, final int length);

	public abstract int read(final byte[] buffer) throws MessageException;

}
