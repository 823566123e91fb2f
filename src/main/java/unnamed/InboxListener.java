package unnamed;

/**
 * Receives a copy of the server messages whenever the MessageInbox changes.
 */
public interface InboxListener
{
  /**
   * The messages are those of the inbox as it is after the change.
   */
  void setMessages(ServerMessage[] messages);
}
