package unnamed;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Output stream that stores each block passed to writeBlock as one record.
 */
class RecordStoreBuffer extends BlockOutputStream {

    private final RecordStoreWriter store;

    /**
     * Create a new record store and provide an output stream to write data into
     * it
     * 
     * @param rsFileName
     *            name of the new record store
     * @throws WrappedIOException
     *             if there is an I/O error
     */
    RecordStoreBuffer(final String rsFileName) throws WrappedIOException {

        super(4096);
        try {
            // A full store maps to AppException and other store errors to WrappedIOException; the
            // full-store catch must come first because it is a subclass.
            this.store = new RecordStoreWriter(rsFileName);
        } catch (RecordStoreFullException e) {
            throw new AppException(e);
        } catch (RecordStoreException e) {
            throw new WrappedIOException(e);
        }
    }

    /**
     * Releases any resources.
     */
    @Override
    protected void releaseResources() throws WrappedIOException {
        try {
            this.store.finish();
        } catch (RecordStoreFullException e) {
            throw new AppException(e);
        } catch (RecordStoreException e) {
            throw new WrappedIOException(e);
        }
    }

    @Override
    protected void writeBlock(final byte[] block, int length) throws WrappedIOException {
        try {
            // Only the first length bytes of block are stored.
            store.appendRecord(block, length);
        } catch (RecordStoreFullException e) {
            throw new AppException(e);
        } catch (RecordStoreException e) {
            throw new WrappedIOException(e);
        }
    }
}
