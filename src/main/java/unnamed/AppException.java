package unnamed;

/*
 * Thrown if a problem specific to the application occurs at runtime.
 */
public class AppException extends WrappedIOException {

    /*
     * Constructs exception with empty detailed message.
     */
    public AppException() {
    }

    /*
     * Constructs exception matching given Throwable's details.
     */
    public AppException(Exception e) {
        super(e);
    }

}
