package unnamed;

/**
 * Where a cookie comes from or goes to: host, port, path and whether the connection is secure.
 */
public class Origin
{
  private final String host;
  private final int port;
  private final String path;
  private final boolean secure;

  public Origin(String host, int port, String path, boolean secure)
  {
    this.host = host.toLowerCase();
    this.port = port;
    this.path = path != null && path.length() > 0 ? path : "/";
    this.secure = secure;
  }

  public String getHost()
  {
    return host;
  }

  public int getPort()
  {
    return port;
  }

  public String getPath()
  {
    return path;
  }

  public boolean isSecure()
  {
    return secure;
  }
}
