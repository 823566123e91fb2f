/*
 * Exception for navigation failures: a WrappedIOException subtype with empty, message and
 * wrapped-exception constructors.
 */
package unnamed;

public class NavigationException extends WrappedIOException {

    public NavigationException() {
    }

    public NavigationException(final String msg) {
        super(msg);
    }

    public NavigationException(final Exception e) {
        super(e);
    }
}
