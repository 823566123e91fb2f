/*
 * Base for readers that decode a CimgHeader's byte buffer exactly once through the subclass's
 * decode, and expose the header's width and height as two shorts.
 */
package unnamed;

public abstract class CachedBytesReader {

    private final CimgHeader source;

    public CachedBytesReader(CimgHeader source) {
        this.source = source;
    }

    protected abstract Object decode(byte[] data);

    protected final Object read() {
        // The buffer is cleared after decoding, so a second call to read throws.
        if (CimgHeader.getData(source) == null) {
            throw new IllegalStateException();
        }
        Object result = decode(CimgHeader.getData(source));
        CimgHeader.setData(source, null); // release the buffer
        return result;
    }

    public final short getFirstShort() {
        return CimgHeader.getWidth(source);
    }

    public final short getSecondShort() {
        return CimgHeader.getHeight(source);
    }

}
