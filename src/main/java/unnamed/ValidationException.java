/*
 * Unchecked exception with an optional message; callers need not declare it.
 */
package unnamed;

public class ValidationException
        extends RuntimeException {
    public ValidationException() {
    }

    public ValidationException(String message) {
        super(message);
    }
}
