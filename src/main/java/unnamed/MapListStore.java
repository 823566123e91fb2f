/*
 * Persists, under the name mp.maplist, the stored map file names with one expiration time per
 * name, a hash of the list and a property bag, and deletes map files when their entries go.
 * mapFileNames and expirationTimes are parallel: index i of one belongs to index i of the other,
 * and removeMap edits both before saving. Validity checks remove expired entries as a side effect.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class MapListStore extends PersistentObject {
  
  private byte[] mapListHash;
  private final Vector mapFileNames;
  private long[] expirationTimes;
  private PropertyBag properties;

  public MapListStore(final AbstractFileStore fileSystem) {
    super("mp.maplist", fileSystem);
    this.mapListHash = new byte[0];
    this.expirationTimes = new long[0];
    this.mapFileNames = new Vector();
    this.properties = new PropertyBag();
  }
  
  /**
   * The empty string array and empty boolean array hold fixed slots in the layout; readData must
   * read the same sequence in the same order, and it discards those two.
   */
  public void writeData(final DataOutputStream output) throws IOException {
    DataStreams.writeStringArray(new String[0], output);
    final String[] mapFileNames = new String[this.mapFileNames.size()];
    this.mapFileNames.copyInto(mapFileNames);
    DataStreams.writeStringArray(mapFileNames, output);
    DataStreams.writeByteArray(this.mapListHash, output);
    DataStreams.writeBooleanArray(new boolean[0], output);
    DataStreams.writeLongArray(this.expirationTimes, output);
    this.properties.save(output);
  }
  
  public void readData(final DataInputStream input) throws IOException {
    DataStreams.readStringArray(input);
    final String[] mapFileNames = DataStreams.readStringArray(input);
    this.mapListHash = DataStreams.readByteArray(input);
    DataStreams.readBooleanArray(input);
    this.expirationTimes = DataStreams.readLongArray(input);
    this.mapFileNames.removeAllElements();
    for (int i = 0; i < mapFileNames.length; ++i) {
      this.mapFileNames.addElement(mapFileNames[i]);
    }
    try {
      // A PropertyBag load failure surfaces as an IOException carrying only its message.
      this.properties = PropertyBag.load((InputStream)input);
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    }
  }
  
  public synchronized byte[] getHash() {
    return this.mapListHash;
  }
  
  /**
   * Saves at once, so a failed save reaches the caller as WrappedIOException.
   */
  public synchronized void setHash(final byte[] mapListHash) throws WrappedIOException {
    this.mapListHash = mapListHash;
    this.save();
  }
  
  /**
   * Removes the name and its expiration time together, e.g. times [a, b, c] with index 1 become
   * [a, c]; the list is saved before the map file is deleted, and an unknown name does nothing.
   */
  public synchronized void removeMap(final String mapFileName) throws WrappedIOException {
    final int index = this.mapFileNames.indexOf(mapFileName);
    if (index >= 0) {
      this.mapFileNames.removeElementAt(index);
      final long[] newTimes = new long[this.expirationTimes.length - 1];
      System.arraycopy(this.expirationTimes, 0, newTimes, 0, index);
      System.arraycopy(this.expirationTimes, index + 1, newTimes, index, newTimes.length - index);
      this.expirationTimes = newTimes;
      this.save();
      this.fileSystem.delete(mapFileName);
    }
  }
  
  /**
   * An expiration time of 0 means the map never expires; an expired map is removed and reported
   * invalid even if saving the removal fails.
   */
  public synchronized boolean isMapValid(final String mapFileName) {
    if (this.mapFileNames.contains(mapFileName)) {
      final long expirationTime = this.getExpirationTime(mapFileName);
      if (expirationTime != 0L && System.currentTimeMillis() > expirationTime) {
        try {
          this.removeMap(mapFileName);
        } catch (WrappedIOException ex) {}
        return false;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Deletes the list file and every file whose name starts with mp.map_, listed or not, then
   * clears the in-memory list.
   */
  public synchronized void reset() {
    this.fileSystem.delete("mp.maplist");
    final String[] fileNames = this.fileSystem.listFiles();
    for (int i = 0; i < fileNames.length; ++i) {
      final String fileName = fileNames[i];
      if (fileName.startsWith("mp.map_") && !this.fileSystem.delete(fileName)) {
      }
    }
    this.removeAllMaps();
  }
  
  public synchronized void removeAllMaps() {
    // Iterate over a copy, since removeMap() shrinks the vector.
    final String[] paths = new String[this.mapFileNames.size()];
    this.mapFileNames.copyInto(paths);
    for (int i = 0; i < paths.length; ++i) {
      final String path = paths[i];
      try {
        this.removeMap(path);
      } catch (WrappedIOException ex) {}
    }
    this.mapFileNames.removeAllElements();
  }
  
  @Override
  protected short getVersion() {
    return 2;
  }
  
  /**
   * Its only caller checks contains first; for an absent name indexOf gives -1 and the array
   * access throws.
   */
  private long getExpirationTime(final String mapFileName) {
    final int index = this.mapFileNames.indexOf(mapFileName);
    return this.expirationTimes[index];
  }
  
  public String getLastMapName() {
    if (this.properties.containsKey("last.map.name")) {
      return this.properties.getString("last.map.name");
    }
    return null;
  }
  
  /**
   * Returns NEIGH.MAP unless a valid entry of that name exists, then NEIGH.MAP.2; the check may
   * remove an expired NEIGH.MAP entry on the way.
   */
  public String getNeighbourMapName() {
    String mapFileName = "NEIGH.MAP";
    if (this.isMapValid("NEIGH.MAP")) {
      mapFileName = "NEIGH.MAP.2";
    }
    return mapFileName;
  }
  
}
