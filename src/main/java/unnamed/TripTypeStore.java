package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The trip types the server sent (TripData), kept as the PropertyBag that TripData.onResult fills and reads.
 */
public class TripTypeStore extends PersistentObject
{
  private TripData tripTypes = new TripData();

  public TripTypeStore(AbstractFileStore fileSystem)
  {
    super("nx.trip.types", fileSystem);
  }

  protected short getVersion()
  {
    return 0;
  }

  public synchronized void reset()
  {
    tripTypes = new TripData();
  }

  public synchronized TripData getTripTypes()
  {
    return tripTypes;
  }

  public synchronized void setTripTypes(TripData tripTypes)
  {
    this.tripTypes = tripTypes;
  }

  public synchronized void writeData(DataOutputStream dos) throws IOException
  {
    PropertyBag container = new PropertyBag();
    tripTypes.onResult(container, false);
    container.save(dos);
  }

  public synchronized void readData(DataInputStream dis) throws IOException
  {
    TripData read = new TripData();
    try
    {
      read.onResult(PropertyBag.load((InputStream) dis), true);
    }
    catch (InstantiationException e)
    {
      throw new IOException(e.getMessage());
    }
    tripTypes = read;
  }
}
