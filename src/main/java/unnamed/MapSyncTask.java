/*
 * Requests map data for a set of quad tile keys from the server and passes each returned record to
 * loadMapData. setDescriptors may replace the key set from another thread, so doExecute takes a
 * snapshot of it under the lock. It then writes a request header, the key count and each key id,
 * sends packet -74 and expects reply -73, whose chunked records each begin with a key. Any other
 * reply code goes to the error-packet reader.
 */
package unnamed;


import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MapSyncTask extends MapDataLoader {
  private Object lock;
  private QuadTileKey [] mapDescriptors;
  private final MapListener target;

  public MapSyncTask(QuadTileKey[] descriptors, MapListener target)
  {
    lock = new Object();
    mapDescriptors = descriptors;
    this.target = target;
  }

  public MapSyncTask(MapListener target) {
    lock = new Object();
    mapDescriptors = null;
    this.target = target;
  }

  protected boolean doExecute() throws IOException, LoadException, ProblemException
  {
    QuadTileKey[] descriptors = null;
    // The copy is taken under the lock so a concurrent setDescriptors cannot change the array
    // while it is being written out.
    synchronized(lock)
    {
      if(mapDescriptors != null)
      {
        descriptors = new QuadTileKey[mapDescriptors.length];
        System.arraycopy(mapDescriptors, 0, descriptors, 0, mapDescriptors.length);
      }
    }
    if(descriptors == null)
      return true;

    try
    {
      onIncrement(-1);
      long transferStart = System.currentTimeMillis();

      DataOutputStream dos = connection.startRequest();
      writeRequest(dos, null);
      // Request body: the key count as an int, then each id as a long, in array order.
      dos.writeInt(descriptors.length);
      for(int i = 0; i < descriptors.length; i++)
        dos.writeLong(descriptors[i].getId());
      long serverProcessingEnd = System.currentTimeMillis();
      byte code = connection.sendPacket((byte) -74);
      AppSettings userSettings = AppController.getInstance().getSession();
      long mapProcessingStart = System.currentTimeMillis();
      if(code == -73)
      {
        long dataTransferStart = System.currentTimeMillis();
        DataInputStream data = connection.openResponse();
        setTitle(Messages.get(113));
        ChunkedInputReader cis = new ChunkedInputReader(data);
        int size = cis.getRecordCount();
        MapListStore staticMapsInfo = userSettings.getSearchStore();
        String mapFileName = staticMapsInfo.getNeighbourMapName();
        int[] offsets = null;
        XorOutputStream encryptedOs = null;
        CountedOutputStream os = null;
        long dataReadingStart = System.currentTimeMillis();
        for(int i = 0; i < size; i++)
        {
          long mapDataReceiveStart = System.currentTimeMillis();
          DataInputStream is = new DataInputStream(cis.nextRecord());
          // Each record starts with its long key id, which is read before the rest of the record
          // is handed to loadMapData.
          QuadTileKey mapDescriptor = new QuadTileKey(DataStreams.readLong(is));
          if(!loadMapData(userSettings, os, is, mapDescriptor, (byte[][]) null, target))
          {
            // The first record that fails to load triggers loadMapFile on the neighbour map name,
            // and the task returns false without reading the remaining records.
            loadMapFile(mapFileName, staticMapsInfo);
            return false;
          }
        }
        long mapDataReadingEnd = System.currentTimeMillis();
        long totalTransferTime = System.currentTimeMillis() - transferStart;
        return true;
      }
      // Reached only for a reply other than -73; the error packet is read for that code, and false
      // is returned if it comes back.
      PacketErrors.readErrorPacket(connection.openResponse(), code);
    } catch(WrappedIOException e) {
      PacketErrors.throwWithInfoId(e, 147);
    }
    return false;
  }

  public void setDescriptors(QuadTileKey[] newDescriptors)
  {
    synchronized(lock)
    {
      // Unlike the first constructor, which keeps the caller's array, this stores a copy; a null
      // argument throws NullPointerException on length.
      mapDescriptors = new QuadTileKey[newDescriptors.length];
      System.arraycopy(newDescriptors, 0, mapDescriptors, 0, newDescriptors.length);
    }
  }
}
