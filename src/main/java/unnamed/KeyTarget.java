package unnamed;

/**
 * Where the touch keyboard sends its keys: the key map it shows and the word
 * being typed on it.
 */
public interface KeyTarget
{
  /**
   * @return the key map the touch keyboard shows now
   */
  KeyMap getCurrentMap();

  /**
   * Commits the word typed on the touch keyboard.
   */
  void flush();
}
