package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The server messages kept in a file (each one as ServerMessage.toProps), newest first, with the flag
 * that asks for an alert about new messages.
 */
public class ServerMessageStore extends PersistentObject
{
  private ServerMessage[] messages = new ServerMessage[0];
  private boolean notifyEnabled;

  public ServerMessageStore(AbstractFileStore fileSystem)
  {
    super("nx.messages", fileSystem);
    try
    {
      // Any failure while loading leaves an empty store with the alert turned off.
      load();
    }
    catch (Exception e)
    {
      reset();
    }
  }

  protected short getVersion()
  {
    return 0;
  }

  public void reset()
  {
    messages = new ServerMessage[0];
    notifyEnabled = false;
  }

  public void writeData(DataOutputStream dos) throws IOException
  {
    // Format: alert flag, count, then one property bag per message. readData reads it in the same
    // order.
    dos.writeBoolean(notifyEnabled);
    dos.writeInt(messages.length);
    for (int i = 0; i < messages.length; i++)
    {
      messages[i].toProps().save(dos);
    }
  }

  public void readData(DataInputStream dis) throws IOException
  {
    boolean notify = dis.readBoolean();
    int count = dis.readInt();
    Vector read = new Vector(count);
    try
    {
      for (int i = 0; i < count; i++)
      {
        // Records that lack a key are dropped, so fewer messages than the count may be kept.
        ServerMessage message = ServerMessage.fromProps(PropertyBag.load((InputStream) dis));
        if (message != null)
        {
          read.addElement(message);
        }
      }
    }
    catch (InstantiationException e)
    {
      throw new IOException(e.getMessage());
    }
    // Fields are assigned only after everything has been read, so a failure part way through keeps
    // the previous state.
    messages = new ServerMessage[read.size()];
    read.copyInto(messages);
    notifyEnabled = notify;
  }

  public ServerMessage[] getMessages()
  {
    // Returns the stored array itself, not a copy.
    return messages;
  }

  public void setMessages(ServerMessage[] messages)
  {
    this.messages = messages;
  }

  public boolean isNotifyEnabled()
  {
    return notifyEnabled;
  }

  public void setNotifyEnabled(boolean notifyEnabled)
  {
    this.notifyEnabled = notifyEnabled;
  }
}
