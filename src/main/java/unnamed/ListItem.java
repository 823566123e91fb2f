package unnamed;

/**
 * An item of a list that can tell a listener it changed ({@link NotifyingListItem}).
 */
public interface ListItem {

  /**
   * Told by a {@link NotifyingListItem} that it changed.
   */
  interface Listener {
    void onItemNotified(NotifyingListItem item);
  }
}
