package unnamed;

/**
 * General exception class
 * @see Exception
 */
public class RoamingBlockedException extends Exception {
	public RoamingBlockedException() {
		// The text comes from message 264.
		this(Messages.get(264));
	}

	public RoamingBlockedException(String message) {
		super(message);
	}
}
