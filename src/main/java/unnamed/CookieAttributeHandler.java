package unnamed;

public interface CookieAttributeHandler {
	void parse(Cookie cookie, String attrValue) throws AppException4;
	void validate(Cookie cookie, Origin cookieOrigin) throws AppException4;
	boolean match(Cookie cookie, Origin cookieOrigin);
}
