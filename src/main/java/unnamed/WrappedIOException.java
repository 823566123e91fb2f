package unnamed;

import java.io.IOException;

/**
 * Wrapper of {@link Exception}
 */
public class WrappedIOException extends IOException {

	/**
	 * Cause exception
	 */
	public final Exception cause;

	/**
	 * Constructs the object
	 *
	 * @param innerException the base exception
	 */
	public WrappedIOException(Exception innerException) {
		// The cause is not passed to the superclass, so Throwable.getCause() does not return it.
		// Use this field instead.
		cause = innerException;
	}

	/**
	 * Construct the Object with unspecified cause
	 */
	public WrappedIOException() {
		// The cast picks this constructor over the String one, since a bare null would be
		// ambiguous.
		this((Exception) null);
	}

	/**
	 * Construct the object with a message
	 *
	 * @param msg the message
	 */
	public WrappedIOException(String msg) {
		super(msg);
		cause = null;
	}

	/**
	 * @see Object#toString
	 */
	public String toString() {
		if (cause != null) {
			return new StringBuffer().append(getClass().getName()).append(" ")
				.append(cause.toString()).toString();
		}
		return super.toString();
	}

	/**
	 * @see Throwable#getMessage
	 */
	public String getMessage() {
		// When a cause is set, its message is returned even if that message is null.
		if (cause != null) {
			return cause.getMessage();
		}
		return super.getMessage();
	}

	/**
	 * @see Throwable#printStackTrace
	 */
	public void printStackTrace() {
		if (cause != null) {
			cause.printStackTrace();
		} else {
			super.printStackTrace();
		}
	}

	/**
	 * @see Object#equals
	 */
	public boolean equals(Object other) {
		// When a cause is set, a wrapper compares equal to its own cause.
		if (cause != null) {
			return cause.equals(other);
		}
		return super.equals(other);
	}

}
