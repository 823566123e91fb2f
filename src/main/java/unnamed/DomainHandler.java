package unnamed;

/**
 * The "domain" cookie attribute: a cookie goes only to its domain and the hosts under it, and
 * may only be set by such a host.
 */
public class DomainHandler implements CookieAttributeHandler
{
  public void parse(Cookie cookie, String value) throws MalformedCookieException
  {
    if (value == null)
    {
      throw new MalformedCookieException("Missing value for domain attribute");
    }
    if (value.trim().length() == 0)
    {
      throw new MalformedCookieException("Blank value for domain attribute");
    }
    cookie.setDomain(value);
  }

  public void validate(Cookie cookie, Origin origin) throws MalformedCookieException
  {
    String host = origin.getHost();
    String domain = cookie.getDomain();
    if (domain == null)
    {
      throw new MalformedCookieException("Cookie domain may not be null");
    }
    if (host.indexOf('.') >= 0)
    {
      // A host with a dot must end in '.' plus the domain, or equal the domain without its leading
      // dot.
      if (!host.endsWith(domain.startsWith(".") ? domain : "." + domain))
      {
        if (domain.startsWith("."))
        {
          domain = domain.substring(1);
        }
        if (!host.equals(domain))
        {
          throw new MalformedCookieException("Illegal domain attribute \"" + domain + "\". Domain of origin: \"" + host + "\"");
        }
      }
    }
    else if (!host.equals(domain))
    {
      throw new MalformedCookieException("Illegal domain attribute \"" + domain + "\". Domain of origin: \"" + host + "\"");
    }
  }

  public boolean match(Cookie cookie, Origin origin)
  {
    String host = origin.getHost();
    String domain = cookie.getDomain();
    if (domain == null)
    {
      // A cookie without a domain matches no host.
      return false;
    }
    if (host.equals(domain))
    {
      return true;
    }
    if (!domain.startsWith("."))
    {
      domain = '.' + domain;
    }
    return host.endsWith(domain) || host.equals(domain.substring(1));
  }
}
