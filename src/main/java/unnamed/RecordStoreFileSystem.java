/*
 * Maps file names onto RMS record stores. Names are wrapped in RecordStoreStorage entries, and
 * listing rebuilds names from the record store names.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreFileSystem
  extends AbstractFileStore
{
  protected FileEntry resolveEntry(String fileName)
  {
    return new RecordStoreStorage(this, fileName);
  }
  
  public String[] listFiles()
  {
    // listRecordStores gives null when none exist, which is returned as an empty array.
    String[] files = RecordStore.listRecordStores();
    if (files == null) {
      return new String[0];
    }
    Vector rsFiles = new Vector();
    for (int i = 0; i < files.length; i++)
    {
      String fileName = files[i];
      // store names look like "#rsfs#<name>#<sector>#"; only sector 0 is listed
      if ((fileName.startsWith("#rsfs#")) && (fileName.endsWith("#")))
      {
        // For example, "#rsfs#maps#0#" has the name end at index 10 and the sector text "0", so
        // "maps" is listed.
        int nameEndIndex = fileName.indexOf('#', "#rsfs#".length());
        int sectorEndIndex = fileName.indexOf('#', nameEndIndex + 1);
        if ("0".equals(fileName.substring(nameEndIndex + 1, sectorEndIndex))) {
          rsFiles.addElement(fileName.substring("#rsfs#".length(), nameEndIndex));
        }
      }
    }
    String[] result = new String[rsFiles.size()];
    rsFiles.copyInto(result);
    return result;
  }
}
