package unnamed;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

class RecordStoreStream extends BlockInputStream {

    private final RecordStoreHandle store;

    RecordStoreStream(String rsFileName) throws StorageException {
        super(4096);
        try {
            store = new RecordStoreHandle(rsFileName);
        } catch (RecordStoreNotFoundException e) {
            throw new RecordNotFoundError(e);
        } catch (RecordStoreException e) {
            throw new StorageException(e);
        }
    }

    public void close() throws StorageException {
        try {
            store.close();
        } catch (RecordStoreException e) {
            throw new StorageException(e);
        }
    }

    protected int fillBuffer(byte[] buffer) throws StorageException {
        try {
            return store.read(buffer);
        } catch (RecordStoreException e) {
            throw new StorageException(e);
        }
    }

    protected void skipBlocks(long blocks) throws StorageException {
        try {
            store.skip(blocks);
        } catch (RecordStoreException e) {
            throw new StorageException(e);
        }
    }
}
