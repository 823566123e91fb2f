/*
 * BlockInputStream over an RMS record store, built with a size of 4096. fillBuffer copies the next
 * record into the buffer, and skipBlocks skips whole records; both delegate to RecordStoreReader.
 * RecordStoreException from any step is rethrown as WrappedIOException.
 */
package unnamed;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

class RecordStoreStream extends BlockInputStream {

    private final RecordStoreReader store;

    RecordStoreStream(String rsFileName) throws WrappedIOException {
        super(4096);
        try {
            store = new RecordStoreReader(rsFileName);
        } catch (RecordStoreNotFoundException e) {
            // A missing store raises NavigationException; every other store error at open becomes
            // WrappedIOException.
            throw new NavigationException(e);
        } catch (RecordStoreException e) {
            throw new WrappedIOException(e);
        }
    }

    public void close() throws WrappedIOException {
        try {
            store.close();
        } catch (RecordStoreException e) {
            throw new WrappedIOException(e);
        }
    }

    protected int fillBuffer(byte[] buffer) throws WrappedIOException {
        try {
            // Returns whatever count the reader reports for the record copied in.
            return store.readRecordInto(buffer);
        } catch (RecordStoreException e) {
            throw new WrappedIOException(e);
        }
    }

    protected void skipBlocks(long blocks) throws WrappedIOException {
        try {
            store.skipRecords(blocks);
        } catch (RecordStoreException e) {
            throw new WrappedIOException(e);
        }
    }
}
