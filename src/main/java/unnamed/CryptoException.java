package unnamed;

/**
 * This is a checked exception, so callers must catch or declare it.
 */
public class CryptoException extends Exception {

	/**
	 * Constructs the exception with given message.
	 *
	 * @param message the exception message.
	 */
	public CryptoException(String message) {
		super(message);
	}

	/**
	 * Constructs blank exception
	 */
	public CryptoException() {
	}

}
