package unnamed;

/**
 * Takes the text messages that the server sends.
 */
public interface ServerMessageSink
{
  /**
   * Each element is the text of one message.
   */
  void addMessages(String[] contents);
}
