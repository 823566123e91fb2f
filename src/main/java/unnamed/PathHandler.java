package unnamed;

/**
 * The "path" cookie attribute: a cookie goes only to paths under its own.
 */
public class PathHandler implements CookieAttributeHandler
{
  public void parse(Cookie cookie, String value)
  {
    // A missing or blank path becomes the root, which matches every path.
    if (value == null || value.trim().length() == 0)
    {
      value = "/";
    }
    cookie.setPath(value);
  }

  public void validate(Cookie cookie, Origin origin) throws MalformedCookieException
  {
    if (!match(cookie, origin))
    {
      throw new MalformedCookieException("Illegal path attribute \"" + cookie.getPath() + "\". Path of origin: \""
          + origin.getPath() + "\"");
    }
  }

  public boolean match(Cookie cookie, Origin origin)
  {
    String targetPath = origin.getPath();
    String topmostPath = cookie.getPath();
    if (topmostPath == null)
    {
      topmostPath = "/";
    }
    // A trailing slash is dropped, except on "/" itself, so "/a/" matches like "/a".
    if (topmostPath.length() > 1 && topmostPath.endsWith("/"))
    {
      topmostPath = topmostPath.substring(0, topmostPath.length() - 1);
    }
    boolean match = targetPath.startsWith(topmostPath);
    // A prefix match must end at a segment boundary: "/foo" matches "/foo/bar" but not "/foobar".
    if (match && targetPath.length() != topmostPath.length() && !topmostPath.endsWith("/"))
    {
      match = targetPath.charAt(topmostPath.length()) == '/';
    }
    return match;
  }
}
