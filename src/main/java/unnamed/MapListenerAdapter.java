package unnamed;

/**
 * Base cookie attribute handler that accepts every cookie.
 */
public abstract class MapListenerAdapter implements CookieAttributeHandler {	
	/**
	 * Does no validation.
	 */
	public void validate(final Cookie cookie, final Origin origin) {
		// default implementation
	}

	/**
	 * @return always true.
	 */
	public boolean match(final Cookie cookie, final Origin origin) {
		// Origin is ignored, so the attribute applies to every cookie.
		return true;
	}

	/**
	 * Applies the attribute value to the cookie.
	 */
	public abstract void parse(Cookie cookie, String value);
}
