package unnamed;

/**
 * Represents a control marker using a marker message.
 * 
 */
public class ErrorMessage implements ControlMarker {
	/**
	 * Stays null when built with the no-argument constructor.
	 */
	private String message = null;

	public ErrorMessage() {
		// nothing
	}

	public ErrorMessage(String message) {
		this.message = message;
	}
	
	public String getMessage() {
	  return message;
	}
}
