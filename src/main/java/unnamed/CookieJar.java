package unnamed;

import java.util.Vector;

/**
 * The cookies received so far; a new cookie replaces the one with the same name, domain and path.
 */
public class CookieJar
{
  private final Vector cookies = new Vector();

  public synchronized void store(Cookie[] received)
  {
    for (int i = 0; i < received.length; i++)
    {
      Cookie cookie = received[i];
      for (int j = cookies.size() - 1; j >= 0; j--)
      {
        Cookie old = (Cookie) cookies.elementAt(j);
        if (old.getName().equals(cookie.getName()) && same(old.getDomain(), cookie.getDomain())
            && same(old.getPath(), cookie.getPath()))
        {
          cookies.removeElementAt(j);
        }
      }
      cookies.addElement(cookie);
    }
  }

  private static boolean same(String a, String b)
  {
    return a == null ? b == null : a.equals(b);
  }

  public synchronized Cookie[] getAll()
  {
    Cookie[] all = new Cookie[cookies.size()];
    cookies.copyInto(all);
    return all;
  }
}
