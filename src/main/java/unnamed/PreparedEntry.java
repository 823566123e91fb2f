package unnamed;

/**
 * A cell parameter read from the phone: its prepared key (category, separator
 * and property name) and its value, or null when it is to be looked up later.
 */
public class PreparedEntry
{
  private final String preparedKey;
  private final Object value;

  public PreparedEntry(String preparedKey, Object value)
  {
    this.preparedKey = preparedKey;
    this.value = value;
  }

  public String getPreparedKey()
  {
    return preparedKey;
  }

  public Object getValue()
  {
    return value;
  }
}
