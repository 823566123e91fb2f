package unnamed;

public class AppException3 extends Exception {

	/**
	 * Constructs the exception with given message.
	 *
	 * @param message the exception message.
	 */
	public AppException3(String message) {
		super(message);
	}

	/**
	 * Constructs blank exception
	 */
	public AppException3() {
	}

}
