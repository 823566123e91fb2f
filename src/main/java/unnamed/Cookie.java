package unnamed;

import java.util.Hashtable;

/**
 * An HTTP cookie: name, value, the domain and path it is sent to, the secure flag, and the
 * attributes it was set with.
 */
public class Cookie
{
  private final String name;
  private final String value;
  private final Hashtable attributes = new Hashtable();
  private String domain;
  private String path;
  private boolean secure;

  public Cookie(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public String getDomain()
  {
    return domain;
  }

  public void setDomain(String domain)
  {
    // The domain is stored lower-case, and null clears it. DomainHandler compares hosts against it
    // with case-sensitive String methods.
    this.domain = domain != null ? domain.toLowerCase() : null;
  }

  public String getPath()
  {
    return path;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  public boolean isSecure()
  {
    return secure;
  }

  public void setSecure(boolean secure)
  {
    this.secure = secure;
  }

  public void setAttribute(String name, String value)
  {
    // A later value for the same name replaces the earlier one.
    attributes.put(name, value);
  }
}
