package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * The route metadata (turn images: ImageProperties, segment conditions: PropsComponent) kept in a
 * file and synced with the server, as one PropertyBag: "mtd" and "cnd" hold the entries to add,
 * "mtd.del" and "cnd.del" the ids to drop. The lookups are MetadataCache's.
 */
public class RsMetadataStore extends PersistentObject implements RouteDataSource
{
  private final MetadataCache cache = new MetadataCache();

  public RsMetadataStore(AbstractFileStore fileSystem)
  {
    super("nx.rs.metadata", fileSystem);
  }

  protected short getVersion()
  {
    return 0;
  }

  public synchronized void reset()
  {
    cache.clearAll();
  }

  public synchronized void writeData(DataOutputStream dos) throws IOException
  {
    PropertyBag container = new PropertyBag();
    container.put("mtd", copyAll(cache.getMetadataMap().elements(), cache.getMetadataMap().size()));
    container.put("cnd", copyAll(cache.getConditionMap().elements(), cache.getConditionMap().size()));
    container.save(dos);
  }

  private static ResourceLoader[] copyAll(Enumeration holders, int count)
  {
    ResourceLoader[] result = new ResourceLoader[count];
    for (int i = 0; i < count; i++)
    {
      result[i] = ((PropertyHolder) holders.nextElement()).copyProps();
    }
    return result;
  }

  public synchronized void readData(DataInputStream dis) throws IOException
  {
    PropertyBag container;
    try
    {
      container = PropertyBag.load((InputStream) dis);
    }
    catch (InstantiationException e)
    {
      throw new IOException(e.getMessage());
    }
    ResourceLoader[] metadata = container.getObjectArray("mtd");
    if (metadata != null)
    {
      ImageProperties[] images = new ImageProperties[metadata.length];
      for (int i = 0; i < metadata.length; i++)
      {
        images[i] = new ImageProperties((PropertyBag) metadata[i]);
      }
      cache.setTurns(images);
    }
    ResourceLoader[] conditions = container.getObjectArray("cnd");
    if (conditions != null)
    {
      cache.setWaypoints(RouteSegmentMetadataFactory.createMetadataArray(conditions));
    }
    cache.setSegmentIndices(container.getIntArray("mtd.del"));
    cache.setTurnIndices(container.getIntArray("cnd.del"));
  }

  public int[] getIndexArray()
  {
    return cache.getIndexArray();
  }

  public int[] getSegmentIndices()
  {
    return cache.getSegmentIndices();
  }

  public int[] getTurnIndices()
  {
    return cache.getTurnIndices();
  }

  public int[] getSoundIndices()
  {
    return cache.getSoundIndices();
  }

  public void setTurns(ImageProperties[] turnData)
  {
    cache.setTurns(turnData);
  }

  public void setSegmentIndices(int[] segmentIndices)
  {
    cache.setSegmentIndices(segmentIndices);
  }

  public void setWaypoints(PropsComponent[] container)
  {
    cache.setWaypoints(container);
  }

  public void setTurnIndices(int[] indices)
  {
    cache.setTurnIndices(indices);
  }

  public ImageProperties getTurn(int index)
  {
    return cache.getTurn(index);
  }

  public PropsComponent getWaypoint(int defPos)
  {
    return cache.getWaypoint(defPos);
  }

  public ResponseHandler getRouteSummary()
  {
    return cache.getRouteSummary();
  }
}
