/*
 * Keeps a certificate and an identifier as UTF-8 bytes in two record stores, a main one and a
 * backup, each holding one 1024-byte record. The constructor makes sure both stores exist, then
 * migrates an old file if it holds registration data. Otherwise it loads from the main store,
 * falling back to the backup and finally to an unregistered state. Every change is saved through
 * saveAll.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RegistrationStore {
    /**
     * If opening or loading fails, the main store is deleted before the mapped exception is
     * thrown; openStores creates it again on the next construction.
     */
    RegistrationStore()
            throws WrappedIOException {
        try {
            openStores();
            if (!loadLegacy()) {
                loadFromStores();
            }
        } catch (RecordStoreException e) {
            deleteMainStore(e);
            throw toStoreException(e);
        }
    }

    /**
     * Both values must be present; clear and an unsuccessful load leave both null.
     */
    public boolean isRegistered() {
        return (certificate != null) && (identifier != null);
    }

    public void register(String certificate, String identifier)
            throws WrappedIOException {
        try {
            this.certificate = certificate.getBytes("UTF-8");
            this.identifier = identifier.getBytes("UTF-8");
            saveAll();
        } catch (UnsupportedEncodingException e) {
            throw new WrappedIOException(e.getMessage());
        }
    }

    /**
     * Null until registered; the bytes are decoded with the platform default charset.
     */
    public String getCertificate() {
        if (certificate != null) {
        	return new String(certificate);
        }
        return null;
    }

    public String getIdentifier() {
        if (identifier != null) {
        	return new String(identifier);
        }
        return null;
    }

    /**
     * Saves a record whose registered flag is false, which readStore treats as holding no data.
     */
    public void clear()
            throws WrappedIOException {
        certificate = null;
        identifier = null;
        saveAll();
    }

    /**
     * A missing file returns false and changes nothing. A version other than 0 deletes the file
     * and returns false. An unregistered flag returns false and keeps the file. Otherwise both
     * values are copied into the stores and the file is deleted. Any IOException yields false.
     */
    private boolean loadLegacy()
            throws WrappedIOException {
        String oldFileName = "mp.reginfo";
        AbstractFileStore fs = AppController.getInstance().getFileSystem();
        try {
            InputStream is;
            try {
                is = fs.openInput("mp.reginfo");
            } catch (NavigationException e) {
                return false;
            }
            DataInputStream dis = new DataInputStream(is);
            try {
                if (dis.readShort() != 0) {
                    fs.delete(oldFileName);
                    return false;
                }
                if (!dis.readBoolean()) {
                    return false;
                }
                certificate = readBytes(dis);
                identifier = readBytes(dis);
                saveAll();
                fs.delete(oldFileName);
                return true;
            } finally {
                DataStreams.closeInputQuietly(dis);
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expects a 2-byte length before the bytes and reads exactly that many.
     */
    private byte[] readBytes(DataInputStream dis)
            throws IOException {
        short length = dis.readShort();
        byte[] result = new byte[length];
        dis.readFully(result);
        return result;
    }

    /**
     * If the main store cannot be prepared, only the backup is ensured; a failure there as well
     * reaches the constructor.
     */
    private void openStores()
            throws RecordStoreException {
        try {
            ensureRecordStore("nx.reginfo");
            ensureRecordStore("nx.reginfo.bak");
        } catch (RecordStoreException e) {
            ensureRecordStore("nx.reginfo.bak");
        }
    }

    /**
     * A new store gets one zero-filled record, which takes record id 1 and gives writeStore
     * something to overwrite with setRecord. Those zeros read as version 0 with the registered
     * flag false.
     */
    private void ensureRecordStore(String recordStoreName)
            throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
        try {
            if (rs.getNumRecords() == 0) {
                rs.addRecord(new byte[MAX_RECORD_SIZE], 0, MAX_RECORD_SIZE);
            }

        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Writes the main store, then the backup. If either write throws, the backup is written again
     * from the catch, and a second failure propagates.
     */
    private void saveAll()
            throws WrappedIOException {
        try {
            writeStore("nx.reginfo");
            writeStore("nx.reginfo.bak");
        } catch (WrappedIOException e) {
            writeStore("nx.reginfo.bak");
        }
    }

    /**
     * Opens without creating, so openStores must already have made the store. The serialized bytes
     * are copied into a 1024-byte buffer so the record keeps the same size; data longer than that
     * makes arraycopy throw.
     */
    private void writeStore(String recordStoreName)
            throws WrappedIOException {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, false);
        } catch (RecordStoreException e) {
            throw toStoreException(e);
        }
        try {
            byte[] buffer = new byte[MAX_RECORD_SIZE];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                DataStreams.writeShort(baos, DATA_VERSION);
                if (isRegistered()) {
                    DataStreams.writeBoolean(baos, true);
                    DataStreams.writeByteArray(certificate, baos);
                    DataStreams.writeByteArray(identifier, baos);
                } else {
                    DataStreams.writeBoolean(baos, false);
                }
                baos.close();
            } catch (IOException e) {
            }
            byte[] serialized = baos.toByteArray();
            System.arraycopy(serialized, 0, buffer, 0, serialized.length);
            try {
                rs.setRecord(DEFAULT_RECORD_ID, buffer, 0, buffer.length);
            } catch (RecordStoreException e) {
                throw toStoreException(e);
            }
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                throw toStoreException(e);
            }
        }
    }

    /**
     * The backup is read when the main store throws, or when its record is unregistered or
     * unreadable.
     */
    private void loadFromStores()
            throws RecordStoreException {
        try {
            if (!readStore("nx.reginfo")) {
                loadBackup();
            }
        } catch (RecordStoreException e) {
            loadBackup();
        }
    }

    private void loadBackup()
            throws RecordStoreException {
        if (!readStore("nx.reginfo.bak")) {
            clearFields();
        }
    }

    /**
     * Returns true only for a record flagged as registered; a zero-filled placeholder or a
     * truncated record gives false.
     */
    private boolean readStore(String recordStoreName)
            throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);
        try {
            byte[] serialized = rs.getRecord(DEFAULT_RECORD_ID);
            ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
            try {
                if (DataStreams.readShort(bais) != DATA_VERSION) {
                }
                if (DataStreams.readBoolean(bais)) {
                    certificate = DataStreams.readByteArray(bais);
                    identifier = DataStreams.readByteArray(bais);
                } else {
                    return false;
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    private void clearFields() {
        certificate = null;
        identifier = null;
    }

    /**
     * A failed delete is ignored, so the caller reports the original exception.
     */
    private static void deleteMainStore(RecordStoreException e) {
        try {
            RecordStore.deleteRecordStore("nx.reginfo");
        } catch (RecordStoreException e1) {
        }
    }

    /**
     * Not-found and full stores map to the two subtypes, and any other failure becomes a plain
     * WrappedIOException.
     */
    private static WrappedIOException toStoreException(
            RecordStoreException e) {
        if (e instanceof RecordStoreNotFoundException) {
            return new NavigationException(e);
        } else if (e instanceof RecordStoreFullException) {
            return new AppException(e);
        }
        return new WrappedIOException(e);
    }

    private byte[] certificate;
    private byte[] identifier;

    /**
     * Written first in every record and required by the legacy file check.
     */
    private static final short DATA_VERSION = 0;
    private static final int DEFAULT_RECORD_ID = 1;
    private static final int MAX_RECORD_SIZE = 1024;
}
