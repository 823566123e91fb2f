/*
 * Names and removes the numbered series of record stores that together hold one named data set; an
 * instance keeps the name, the open store and the sector counters.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

class SectorStore
{
    protected final String sectorName;
    protected RecordStore recordStore;
    protected int sectorCount;
    protected int sectorIndex;
    protected int totalBytes;
    
    protected SectorStore(String name)
    {
        sectorName = name;
    }

    static final String buildSectorName(String name, int sectorNumber)
    {
        // For name "maps" and sector 2 the result is "#rsfs#maps#2#".
        return new StringBuffer().append("#rsfs#").append(name).append("#").
            append(sectorNumber).append("#").toString();
    }

    static final boolean deleteSectors(String name)
    {
        int sectorNumber = 0;

        // Deletes sectors 0, 1, 2 and so on until one is missing, so deletion stops at the first
        // gap. It returns true when at least one sector was deleted, and false on any other store
        // error, even if earlier sectors were already removed.
        try {
            do {
                String sectorName = buildSectorName(name, sectorNumber);

                RecordStore.deleteRecordStore(sectorName);

                sectorNumber++;
            } while (true);
        }
        catch (RecordStoreNotFoundException e) {
            return sectorNumber > 0;
        }
        catch (RecordStoreException e) {
            return false;
        }
    }
}
