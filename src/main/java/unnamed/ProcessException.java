/*
 * Checked exception that carries only a message, with no cause or extra fields.
 */
package unnamed;

public class ProcessException extends Exception {
    public ProcessException(String message) {
        super(message);
    }
}
