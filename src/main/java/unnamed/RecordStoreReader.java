/*
 * Reads a byte stream spread over numbered record stores, walking records in order and opening the
 * next store by name when the current one runs out. The constructor opens the first store and
 * reads a header record holding a status byte, a skipped byte and the total size. readRecordInto
 * and skipRecords share sectorIndex and sectorCount as the read cursor, and a missing next store
 * ends the stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreReader extends SectorStore {
    RecordStoreReader(final String fileName) throws RecordStoreException {
		super(fileName);
		recordStore = RecordStore.openRecordStore(SectorStore.buildSectorName(fileName, sectorIndex), false);
		// Record ids start at 1, so the pre-increment reads the record after sectorCount; later
		// reads continue from the next one.
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(++sectorCount)));
		int status = 0;
		try {
			status = dis.readByte();
			dis.readByte();
			this.totalBytes = dis.readInt();
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		} finally {
			DataStreams.closeInputQuietly(dis);
			// Status is checked in finally, so a parse failure, which leaves status 0, still
			// closes the store; status -1 closes it and throws, and 0 leaves no open store, so
			// reads return 0.
			switch (status) {
			case 0xffffffff: {
				recordStore.closeRecordStore();
				recordStore = null;
				throw new RecordStoreException("S");
			}
			case 0: {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			}
		}
	}

    final void close() throws RecordStoreException {
		if (recordStore != null) {
			recordStore.closeRecordStore();
			recordStore = null;
		}
	}

    /**
     * Returns the byte count of the next record, copied into data, or 0 when the store is closed
     * or no further store exists.
     */
    final int readRecordInto(final byte[] data) throws RecordStoreException {
		if (recordStore != null) {
			if (sectorCount >= recordStore.getNumRecords()) {
				recordStore.closeRecordStore();
				recordStore = null;
				try {
					recordStore = RecordStore.openRecordStore(SectorStore.buildSectorName(sectorName,
							++sectorIndex), false);
				} catch (RecordStoreNotFoundException e) {
					return 0;
				}
				sectorCount = 0;
			}
			if (sectorCount < recordStore.getNumRecords()) {
				return recordStore.getRecord(++sectorCount, data, 0);
			}
		}
		return 0;
	}

    final int getSize() {
		return totalBytes;
	}

    /**
     * Advances the cursor by up to n records without reading them, crossing into later stores the
     * same way readRecordInto does.
     */
    final void skipRecords(long n) throws RecordStoreException {
		for (int i = 0; i < n; i++) {
			if (recordStore == null) return;
			if (sectorCount >= recordStore.getNumRecords()) {
				recordStore.closeRecordStore();
				recordStore = null;
				try {
					recordStore = RecordStore.openRecordStore(SectorStore.buildSectorName(sectorName,
							++sectorIndex), false);
				} catch (RecordStoreNotFoundException e) {
					return;
				}
				sectorCount = 0;
			}
			if (sectorCount < recordStore.getNumRecords()) {
				sectorCount++;
			}
		}
	}

}
