/*
 * Record of a name, id, selection flag and optional byte data, written to and read from a stream
 * in that fixed field order. Equality and the hash code depend on the id alone.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A stored record
 * 
 * 
 */
public class StoredRecord
{
    private int id;
    private String name;
    private boolean selected;
    private byte[] data;

    public boolean isSelected() {
		return selected;
	}

    public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	/**
	 * Returns selection id
	 * 
	 * @return selection id
	 */
    public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

    public void read(final DataInputStream is) throws IOException
	{
		name = DataStreams.readUtf(is);
		id = DataStreams.readInt(is);
		selected = DataStreams.readBoolean(is);
		data = DataStreams.readByteArray(is);
		// An empty array is read back as null, matching write, which sends null data as an empty
		// array. After a round trip, null and empty data cannot be told apart.
		if (data.length == 0)
		{
			data = null;
		}
	}

    public void write(final DataOutputStream os) throws IOException
	{
		DataStreams.writeUtf(os, name);

		DataStreams.writeInt(os, id);

		DataStreams.writeBoolean(os, selected);

		DataStreams.writeByteArray(null != data ? data : new byte[0], os);
	}

	@Override
	public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The hash is 31 + id, so id 5 gives 36. This matches equals, which compares only the id.
        result = prime * result + id;
        return result;
    }

	@Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a StoredRecord with
        // the same id.
        if (getClass() != obj.getClass())
            return false;
        final StoredRecord other = (StoredRecord) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
