package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The chosen frequency of voice prompts (0 rare, 1 normal, 2 frequent), kept in a file, and the
 * SoundFilter it makes: the far distance announcements of VoicePrompter (500 m to 5 km) are played
 * up to 1 km when rare, up to 2 km when normal and all when frequent. Holds the unit labels (m, km).
 */
public class UnitsStore extends PersistentObject implements SoundFilter
{
  private static final int NORMAL = 1;

  private final String meters;
  private final String kilometers;
  private int frequency = NORMAL;

  public UnitsStore(String meters, String kilometers, AbstractFileStore fileSystem)
  {
    super("nx.units", fileSystem);
    this.meters = meters;
    this.kilometers = kilometers;
  }

  protected short getVersion()
  {
    return 0;
  }

  public synchronized void reset()
  {
    frequency = NORMAL;
  }

  public synchronized void writeData(DataOutputStream dos) throws IOException
  {
    dos.writeInt(frequency);
  }

  public synchronized void readData(DataInputStream dis) throws IOException
  {
    frequency = dis.readInt();
  }

  /**
   * Sets and saves the frequency of voice prompts.
   *
   * @return false if it could not be saved.
   */
  public boolean applyFrequentSound(int frequency)
  {
    synchronized (this)
    {
      this.frequency = frequency;
    }
    try
    {
      save();
      return true;
    }
    catch (WrappedIOException e)
    {
      return false;
    }
  }

  public synchronized boolean accepts(int sound)
  {
    int meters;
    switch (sound)
    {
      case 10:
        meters = 500;
        break;
      case 11:
        meters = 1000;
        break;
      case 27:
        meters = 2000;
        break;
      case 28:
        meters = 3000;
        break;
      case 29:
        meters = 5000;
        break;
      default:
        return true;
    }
    switch (frequency)
    {
      case 0:
        return meters <= 1000;
      case NORMAL:
        return meters <= 2000;
      default:
        return true;
    }
  }
}
