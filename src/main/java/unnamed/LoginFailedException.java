package unnamed;

/**
 * Checked exception whose message carries the reason a login attempt failed.
 */
public class LoginFailedException
        extends Exception {
    public LoginFailedException(String message) {
        super(message);
    }
}
