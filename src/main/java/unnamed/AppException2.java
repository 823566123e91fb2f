package unnamed;

/**
 * General exception class
 * @see Exception
 */
public class AppException2 extends Exception {
	public AppException2() {
		this(Messages.get(264));
	}

	public AppException2(String message) {
		super(message);
	}
}
