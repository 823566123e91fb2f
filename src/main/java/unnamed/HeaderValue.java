package unnamed;

/**
 * One element of an HTTP header value: "name=value" followed by its ";"-separated parameters.
 */
public class HeaderValue
{
  private final String name;
  private final String value;
  private final NameValuePair[] parameters;

  public HeaderValue(String name, String value, NameValuePair[] parameters)
  {
    this.name = name;
    this.value = value;
    this.parameters = parameters;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public NameValuePair[] getParameters()
  {
    return parameters;
  }
}
