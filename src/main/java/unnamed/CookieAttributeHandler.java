/*
 * Parses, validates and matches one cookie attribute against its origin.
 */
package unnamed;

public interface CookieAttributeHandler {
	void parse(Cookie cookie, String attrValue) throws MalformedCookieException;
	void validate(Cookie cookie, Origin cookieOrigin) throws MalformedCookieException;
	boolean match(Cookie cookie, Origin cookieOrigin);
}
