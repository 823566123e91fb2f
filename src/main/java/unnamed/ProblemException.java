/*
 * Checked exception with its own cause field and three flags. info is true only for exceptions
 * made by createInfo. problemType and callHotline default to "none" and false unless the
 * three-argument constructor sets them.
 */
package unnamed;

public class ProblemException extends Exception {

	/**
	 * Kept in a field of its own and returned by getOriginalCause, not passed to the Exception
	 * superclass.
	 */
	private final Throwable cause;

	private final boolean info;

	private final String problemType;

	private final boolean callHotline;

	private ProblemException(String message, Throwable cause, boolean info, String problemType,
			boolean callHotline) {
		super(message);
		this.cause = cause;
		this.info = info;
		this.problemType = problemType;
		this.callHotline = callHotline;
	}

	private ProblemException(String message, Throwable cause, boolean info) {
		this(message, cause, info, "none", false);
	}

	public ProblemException(String message, Throwable cause) {
		this(message, cause, false);
	}

	public ProblemException(String message) {
		this(message, null);
	}

	/**
	 * Sets no cause and leaves info false.
	 */
	public ProblemException(String message, String problemType, boolean callHotline) {
		this(message, null, false, problemType, callHotline);
	}

	public static ProblemException createInfo(String message) {
		return new ProblemException(message, (Throwable) null, true);
	}

	public Throwable getOriginalCause() {
		return cause;
	}

	public boolean isInfo() {
		return info;
	}

	public String getProblemType() {
		return problemType;
	}

	public boolean isCallHotline() {
		return callHotline;
	}

}
