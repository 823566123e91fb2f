package unnamed;

/**
 * A node of {@link ValueList}: {@code prev} leads from the head (oldest) towards the tail.
 */
final class ListNode {
  ListNode prev;

  ListNode next;

  Object value;

  ListNode(ValueList owner, Object value) {
    this.value = value;
  }
}
