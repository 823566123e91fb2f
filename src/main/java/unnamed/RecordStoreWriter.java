package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Writes data into record stores split into sectors,
 * each sector holding up to 24 records.
 */
public final class RecordStoreWriter extends SectorStore {

	/**
	 * Creates new auto output stream for writing data into storage.
	 *
	 * @param sectorName reference name of the data
	 * @throws RecordStoreException problems while processing data
	 */
	RecordStoreWriter(String sectorName) throws RecordStoreException {
        super(sectorName);
		// Old sectors are removed first, so the header becomes record ID 1 of sector 0.
		deleteSectors(sectorName);
		this.recordStore = RecordStore.openRecordStore(buildSectorName(sectorName, sectorIndex), true);
		// Status -1 marks an unfinished write; finish() changes it to 1 with the final byte count.
		byte[] header = buildHeader(-1);
		this.recordStore.addRecord(header, 0, header.length);
		// The header counts toward the 24 records of sector 0.
		this.sectorCount ++;
	}

	/**
	 * Builds header of the specified header id.
	 *
	 * @param header given header id
	 * @return header
	 */
	private final byte[] buildHeader(int header) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeByte(header);    // status
			dos.writeByte(0);         // reserved
			dos.writeInt(totalBytes); // total number of bytes written
			dos.close();
		} catch(IOException e) {
		}
		return baos.toByteArray();
	}

	/**
	 * Splits full data blocks into sectors automatically.
	 *
	 * @param buf data block
	 * @param len actual length of data (only in bytes)
	 * @throws RecordStoreException problems while saving data into storage
	 */
	final void appendRecord(byte[] buf, int len) throws RecordStoreException {
		// check if current sector is full and should write next sector
		if(sectorCount == 24) {
			recordStore.closeRecordStore();
			recordStore = null;

			// open next sector
			String nextSectorName = buildSectorName(sectorName, ++sectorIndex);
			try {
				// Removes a leftover store with this name so the new sector starts empty.
				RecordStore.deleteRecordStore(nextSectorName);
			} catch(RecordStoreNotFoundException e) {
			}
			recordStore = RecordStore.openRecordStore(nextSectorName, true);
			sectorCount = 0;
		}
		recordStore.addRecord(buf, 0, len);
		sectorCount ++;
		// totalBytes counts data only, not header bytes.
		totalBytes += len;
	}

	/**
	 * Closes data stream.
	 *
	 * @throws RecordStoreException problems while saving data into storage
	 */
	final void finish() throws RecordStoreException {
		// data sending was already finished
		if(recordStore == null) {
			// Makes a second finish() a no-op.
			return;
		}
		// reopen the first sector
		if(sectorIndex > 0) {
			// A later sector is open, so sector 0 is reopened without being created.
			recordStore.closeRecordStore();
			recordStore = null;
			recordStore = RecordStore.openRecordStore(buildSectorName(sectorName, 0), false);
		}
		byte[] header = buildHeader(1);
		try {
			// overwrite the header record with the final status
			this.recordStore.setRecord(1, header, 0, header.length);
		} finally {
			recordStore.closeRecordStore();
			recordStore = null;
		}
	}
}
