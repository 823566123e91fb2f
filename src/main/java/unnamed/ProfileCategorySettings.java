package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The POI profiles of the profile sync (CategoryProfile) with the hash the server gave them.
 */
public class ProfileCategorySettings extends PersistentObject
{
  private int hash;
  private CategoryProfile[] profiles = new CategoryProfile[0];

  public ProfileCategorySettings(AbstractFileStore fileSystem)
  {
    super("nx.profiles", fileSystem);
  }

  protected short getVersion()
  {
    return 0;
  }

  public synchronized void reset()
  {
    hash = 0;
    profiles = new CategoryProfile[0];
  }

  public synchronized int getHash()
  {
    return hash;
  }

  public synchronized void setCategories(int hash, CategoryProfile[] profiles) throws WrappedIOException
  {
    this.hash = hash;
    this.profiles = profiles;
    save();
  }

  public synchronized void writeData(DataOutputStream dos) throws IOException
  {
    dos.writeInt(hash);
    dos.writeInt(profiles.length);
    for (int i = 0; i < profiles.length; i++)
    {
      CategoryProfile profile = profiles[i];
      dos.writeLong(profile.id);
      dos.writeUTF(profile.name);
      dos.writeUTF(profile.description);
      DataStreams.writeLongArray(profile.poiCategoryIds, dos);
      DataStreams.writeLongArray(profile.landscapeIds, dos);
    }
  }

  public synchronized void readData(DataInputStream dis) throws IOException
  {
    int newHash = dis.readInt();
    CategoryProfile[] read = new CategoryProfile[dis.readInt()];
    for (int i = 0; i < read.length; i++)
    {
      long id = dis.readLong();
      String name = dis.readUTF();
      String description = dis.readUTF();
      read[i] = new CategoryProfile(id, name, description, DataStreams.readLongArray(dis), DataStreams.readLongArray(dis));
    }
    hash = newHash;
    profiles = read;
  }
}
