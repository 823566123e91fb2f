package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the values of a {@link ValueList} from its head, in the order they were added.
 */
final class ValueListEnumeration implements Enumeration {
  private ListNode current;

  ValueListEnumeration(ValueList list) {
    current = ValueList.getHead(list);
  }

  public boolean hasMoreElements() {
    return current != null;
  }

  public Object nextElement() {
    if (current == null) {
      throw new NoSuchElementException();
    }
    final Object value = current.value;
    current = current.prev;
    return value;
  }
}
