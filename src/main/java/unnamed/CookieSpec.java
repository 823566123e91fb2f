/*
 * Turns Set-Cookie headers into Cookie objects and formats cookies back into a single Cookie
 * request header. Each parsed cookie first takes its domain and default path from the origin. Its
 * attributes are then stored on it and passed to the handler registered under the attribute's
 * lower-case name. validate and match run the cookie through every registered handler.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CookieSpec {
	/**
	 * The keys are lower-case attribute names, because parseElements lower-cases each name before
	 * looking up its handler.
	 */
	final private Hashtable handlers;
	
	public CookieSpec() {
		super();
		handlers = new Hashtable(10);
		handlers.put("path", new PathHandler());
		handlers.put("domain", new DomainHandler());
		handlers.put("secure", new SecureHandler());
	}
	
	public Cookie[] parseHeader(final HttpHeader header, final Origin origin) throws MalformedCookieException {
		// The header name is compared case-insensitively, and any other header is rejected with
		// MalformedCookieException.
		if(header.getName().equalsIgnoreCase("Set-Cookie")) {
			return parseElements(header.getElements(), origin);
		} else {
			throw new MalformedCookieException("Unrecognized cookie header '"
					+ header.toString() + "'");
		}
	}
	
	public HttpHeader formatHeader(final Cookie[] cookies) {
		if(cookies.length == 0) {
			throw new IllegalArgumentException("List of cookies may not be empty");
		} else {
			final StringBuffer buffer = new StringBuffer();
			// Cookies a=1 and b with a null value format as "a=1; b=".
			for(int i = 0; i < cookies.length; ++i) {
				if(i > 0) {
					buffer.append("; ");
				}
				final Cookie cookie = cookies[i];
				buffer.append(cookie.getName());
				buffer.append('=');
				final String value = cookie.getValue();
				if(value != null) {
					buffer.append(value);
				}
			}
			return new HttpHeader("Cookie", buffer.toString());
		}
	}
	
	public void validate(final Cookie cookie, final Origin origin) throws MalformedCookieException {
		if(cookie == null) {
			throw new IllegalArgumentException("Cookie may not be null");
		} else if(origin == null) {
			throw new IllegalArgumentException("Cookie origin may not be null");
		} else {
			// Hashtable enumeration order is unspecified, so handlers run in no fixed order, and
			// the first one that throws stops the check.
			final Enumeration handlersEn = handlers.elements();
			while(handlersEn.hasMoreElements()) {
				((CookieAttributeHandler)handlersEn.nextElement()).validate(cookie, origin);
			}
		}
	}
	
	public boolean match(final Cookie cookie, final Origin origin) {
		if(cookie == null) {
			throw new IllegalArgumentException("Cookie may not be null");
		} else if(origin == null) {
			throw new IllegalArgumentException("Cookie origin may not be null");
		} else {
			final Enumeration handlersEn = handlers.elements();
			while(handlersEn.hasMoreElements()) {
				final CookieAttributeHandler handler = (CookieAttributeHandler)handlersEn.nextElement();
				// A cookie matches only if every handler accepts it, and the loop stops at the
				// first rejection.
				if(!handler.match(cookie, origin)) {
					return false;
				}
			}
			return true;
		}
	}
	
	private Cookie[] parseElements(final HeaderValue[] headerElements, final Origin origin) throws MalformedCookieException {
		final Vector cookies = new Vector(headerElements.length);
		for(int i = 0; i < headerElements.length; ++i) {
			final HeaderValue headerelement = headerElements[i];
			final String name = headerelement.getName();
			final String value = headerelement.getValue();
			if(name == null || name.length() == 0) {
				throw new MalformedCookieException("Cookie name may not be empty");
			}
			final Cookie cookie = new Cookie(name, value);
			// The defaults are set before the attributes are read, so explicit path or domain
			// attributes can replace them.
			cookie.setPath(getDefaultPath(origin));
			cookie.setDomain(origin.getHost());
			final NameValuePair[] attribs = headerelement.getParameters();
			// Attributes are walked from last to first, so when a name repeats, the earliest one
			// is applied last and wins.
			for(int j = attribs.length - 1; j >= 0; --j) {
				final NameValuePair attrib = attribs[j];
				final String attrName = attrib.getName().toLowerCase();
				final String attrValue = attrib.getValue();
				// An attribute without a value is neither stored on the cookie nor passed to a
				// handler.
				if(attrName != null && attrValue != null) {
					cookie.setAttribute(attrName, attrValue);
					final CookieAttributeHandler handler = (CookieAttributeHandler)handlers.get(attrName);
					if(handler != null) {
						handler.parse(cookie, attrValue);
					}
				}
			}
			cookies.addElement(cookie);
		}

		final Cookie[] cookieArray = new Cookie[cookies.size()];
		cookies.copyInto(cookieArray);
		return cookieArray;
	}
	
	/**
	 * The path is cut at its last slash: "/a/b/c.html" gives "/a/b", "/index.html" gives "/", and
	 * a path with no slash is returned unchanged.
	 */
	private static String getDefaultPath(final Origin origin) {
		String defaultPath = origin.getPath();
		final int lastSlashIndex = defaultPath.lastIndexOf('/');
		if(lastSlashIndex >= 0) {
			int newEndIndex = lastSlashIndex;
			if(lastSlashIndex == 0) {
				newEndIndex = 1;
			}
			defaultPath = defaultPath.substring(0, newEndIndex);
		}
		return defaultPath;
	}
}
