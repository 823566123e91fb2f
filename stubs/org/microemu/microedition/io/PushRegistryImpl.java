/*
 * Stand-in for the phone's push registry (MIDP 2.0 javax.microedition.io.PushRegistry), in place of
 * MicroEmulator 2.0.4's own PushRegistryImpl, which lists no connection at all.
 * MicroEmulator's PushRegistry hands every call to the class of this name, which it loads by name, so
 * this one (first on the class path) is used. As a phone does for an installed MIDlet, it lists the
 * static push connections of the descriptor: the URL of each "MIDlet-Push-N: URL, MIDlet class, sender"
 * attribute (N = 1, 2, ...). Registering at run time, alarms and the filters are not kept.
 */
package org.microemu.microedition.io;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.microedition.Implementation;

public class PushRegistryImpl implements PushRegistryDelegate, Implementation
{
  public String[] listConnections(boolean available)
  {
    Vector urls = new Vector();
    for (int n = 1; !available; n++)
    {
      String entry = MIDletBridge.getAppProperty("MIDlet-Push-" + n);
      if (entry == null)
      {
        break;
      }
      int comma = entry.indexOf(',');
      urls.addElement((comma < 0 ? entry : entry.substring(0, comma)).trim());
    }
    String[] result = new String[urls.size()];
    urls.copyInto(result);
    return result;
  }

  public String getMIDlet(String connection)
  {
    return null;
  }

  public String getFilter(String connection)
  {
    return null;
  }

  public void registerConnection(String connection, String midlet, String filter)
  {
  }

  public boolean unregisterConnection(String connection)
  {
    return false;
  }

  public long registerAlarm(String midlet, long time) throws ConnectionNotFoundException
  {
    throw new ConnectionNotFoundException();
  }
}
