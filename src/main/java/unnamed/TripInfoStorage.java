/*
 * Persists which of two alternating routing map files is current, together with a property bag of
 * trip data, as the record "mp.tripinfo" through PersistentObject. switchMapFile requires the
 * alternate file to exist, points the record at it, saves, and only then deletes the previous
 * file. readData and writeData share one order: the current map name as UTF, then the property
 * bag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TripInfoStorage extends PersistentObject
{
	//persistent attributes
	private String mapName = "mp.routing";

	private PropertyBag descriptions = new PropertyBag();

	protected TripInfoStorage(AbstractFileStore fileSystem)
	{
		super("mp.tripinfo", fileSystem);
	}

	public synchronized void reset()
	{
		fileSystem.delete("mp.tripinfo");
		// Delete results are ignored, so the in-memory defaults are restored whether or not the
		// files existed.
		if (!fileSystem.delete("mp.routing")) {}
		if (!fileSystem.delete("mp.routing.1")) {}
		mapName = "mp.routing";
		descriptions = new PropertyBag();
	}

	public void readData(DataInputStream input)
			throws IOException
	{
		mapName = input.readUTF();
		try
		{
			// A bag that cannot be instantiated becomes an empty one instead of failing the read;
			// an IOException still propagates.
			descriptions = PropertyBag.load((InputStream) input);
		}
		catch (InstantiationException e)
		{
			descriptions = new PropertyBag();
		}
	}

	public void writeData(DataOutputStream output)
			throws IOException
	{
		output.writeUTF(mapName);
		descriptions.save(output);
	}

	protected short getVersion()
	{
		return 1;
	}

	public synchronized String getMapName()
	{
		return mapName;
	}

	public synchronized Byte getTripType()
	{
		return descriptions.getByte("mp.triptype");
	}

	public synchronized String getAlternateMapName()
	{
		if (mapName.equals("mp.routing")) {
			return "mp.routing.1";
		}
		if (mapName.equals("mp.routing.1")) {
			return "mp.routing";
		}
		// Any name other than the two known ones yields "mp.routing".
		return "mp.routing";
	}

	public synchronized void switchMapFile(long expirationTime, byte tripType)
			throws WrappedIOException
	{
		String oldName = null;
		String newName = null;
		if (mapName.equals("mp.routing"))
		{
			oldName = "mp.routing";
			newName = "mp.routing.1";
		}
		else if (mapName.equals("mp.routing.1"))
		{
			oldName = "mp.routing.1";
			newName = "mp.routing";
		}
		if (!fileSystem.exists(newName)) {
			throw new RuntimeException("Setting new actual map file failed, map file doesn't exist:" + newName);
		}
		mapName = newName;
		descriptions.put("mp.triptype", tripType);
		// The record is saved before the old file is deleted, so it already names the new file
		// when the old one goes.
		save();
		fileSystem.delete(oldName);
	}

	public synchronized void setDescriptions(PropertyBag properties)
			throws WrappedIOException
	{
		// The whole bag is stored as one nested value under a fixed key and persisted at once;
		// getDescriptions reads it back from the same key.
		descriptions.put("mp.trip.descriptions", (ResourceLoader) properties);
		save();
	}

	public synchronized PropertyBag getDescriptions()
	{
		return (PropertyBag) descriptions.getObject("mp.trip.descriptions");
	}

	public synchronized boolean isMapAvailable()
			throws WrappedIOException
	{
		return fileSystem.exists(mapName);
	}
}
