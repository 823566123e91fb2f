package unnamed;

/**
 * The "secure" cookie attribute: such a cookie goes only over a secure connection.
 */
public class SecureHandler extends MapListenerAdapter
{
  public void parse(Cookie cookie, String value)
  {
    cookie.setSecure(true);
  }

  public boolean match(Cookie cookie, Origin origin)
  {
    return !cookie.isSecure() || origin.isSecure();
  }
}
