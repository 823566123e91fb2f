package unnamed;

/**
 * Receives a copy of the server messages whenever the MessageInbox changes.
 */
public interface InboxListener
{
  void setMessages(Message2[] messages);
}
