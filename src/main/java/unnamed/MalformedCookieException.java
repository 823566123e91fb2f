package unnamed;

/**
 * Checked exception for a cookie that cannot be parsed; the message is optional.
 */
public class MalformedCookieException extends Exception {
   public MalformedCookieException() {
   }

   public MalformedCookieException(final String message) {
      super(message);
   }
}
