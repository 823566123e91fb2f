package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Hashtable whose keys and elements are enumerated in the order in which
 * the keys were first put.
 */
public class InsertionOrderedTable extends Hashtable
{
  private final Vector order = new Vector();

  public synchronized Object put(Object key, Object value)
  {
    if (!containsKey(key))
    {
      order.addElement(key);
    }
    return super.put(key, value);
  }

  public synchronized Object remove(Object key)
  {
    order.removeElement(key);
    return super.remove(key);
  }

  public synchronized void clear()
  {
    order.removeAllElements();
    super.clear();
  }

  public synchronized Enumeration keys()
  {
    return new FilteredEnumeration(this)
    {
      protected Object transform(Object key)
      {
        return key;
      }
    };
  }

  public synchronized Enumeration elements()
  {
    return new ListBackedMap(this);
  }

  /** The keys in insertion order. */
  static Vector getOrder(InsertionOrderedTable table)
  {
    return table.order;
  }
}
