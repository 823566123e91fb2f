package unnamed;

import java.io.IOException;

/**
 * A task to send an SMS message.
 */
public class SmsSendTask extends ProgressTask {

	private final StatusCallback connection;

	private final String text;

	private final String address;

	/**
	 * The constructor
	 *
	 * @param text    the text message body
	 * @param address the destination address
	 */
	public SmsSendTask(String text, String address) {
		this.text = text;
		this.address = address;
		this.connection = AppController.getInstance()
			.getResourceProvider().getStatusCallback();
	}

	/**
	 * @see ProgressTask#execute
	 */
	public boolean execute() throws ProblemException {
		// Errors become ProblemException only when the task is not cancelled. After a cancel, a
		// failure just returns false. A security failure gets its own message.
		try {
			connection.onMessage(address, text);
			return true;
		} catch (IOException e) {
			if (!cancelled) {
				throw new ProblemException(Messages.get(442));
			}
		} catch (SecurityException e) {
			if (!cancelled) {
				throw new ProblemException(Messages.get(443));
			}
		}
		return false;
	}

	/**
	 * @see ProgressTask#cancel
	 */
	public void cancel() {
		super.cancel();
		// The callback is told to complete after the task is marked cancelled, so a send that
		// fails as a result sees the cancelled flag.
		connection.onComplete();
	}

}
