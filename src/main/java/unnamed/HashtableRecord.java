/*
 * A list record whose entries table can be created from a caller-chosen Hashtable class and then
 * filled from a stream holding two UTF strings, a short count and that many services keyed by
 * friendly name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class HashtableRecord extends SmsList
{
    public HashtableRecord()
    {
    }

    public HashtableRecord(Class hashtableClass)
    {
        this();
        try
        {
            // The class needs a public no-argument constructor; reflection failures become a
            // RuntimeException carrying only the exception text.
            this.entries = (Hashtable)hashtableClass.newInstance();
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e.toString());
        }
        catch (InstantiationException e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public void readFrom(DataInputStream dis)
            throws IOException
    {
        this.message = dis.readUTF();
        this.name = dis.readUTF();
        // A zero or negative count reads no services.
        short counter = dis.readShort();
        // Old entries are dropped first; services with the same friendly name overwrite one
        // another, so the table can end up with fewer than counter entries.
        this.entries.clear();
        for (int i = 0; i < counter; ++i)
        {
            SmsService service = new SmsService();
            service.read(dis);
            this.entries.put(service.getFriendlyName(), service);
        }
    }

    public boolean equals(Object object)
    {
        if (this == object)
            return true;
        if (!(object instanceof HashtableRecord))
            return false;
        return super.equals(object);
    }
}
