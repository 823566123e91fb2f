/*
 * Exception type for message errors, a kind of CryptoException.
 */
package unnamed;

public class MessageException extends CryptoException {
    public MessageException() {
    }

    public MessageException(String text) {
        super(text);
    }
}
