package unnamed;

import java.util.Vector;

/**
 * The ordered list of form items that a property form shows and edits.
 */
public class PropertyList
{
  private final Vector items = new Vector();

  public PropertyList()
  {
  }

  public PropertyList(FormItem item)
  {
    add(item);
  }

  public PropertyList(FormItem[] items)
  {
    for (int i = 0; i < items.length; ++i)
    {
      add(items[i]);
    }
  }

  public PropertyList add(FormItem item)
  {
    items.addElement(item);
    return this;
  }

  public PropertyList withItem(FormItem item)
  {
    return add(item);
  }

  public FormItem[] getProperties()
  {
    FormItem[] result = new FormItem[items.size()];
    items.copyInto(result);
    return result;
  }
}
