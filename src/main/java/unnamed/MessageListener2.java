package unnamed;

/**
 * Takes the text messages that the server sends.
 */
public interface MessageListener2
{
  void addMessages(String[] contents);
}
