/*
 * Turns server error packets into exceptions and builds localized error texts. `readErrorPacket`
 * always throws. Type -1 carries one text. Type -2 carries a short code, optional header text and
 * optional dialog data. Any other type is reported with its number. The remaining helpers prefix
 * an error's message with a category text, either throwing it as a `ProblemException` or showing
 * it on a screen.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class PacketErrors
{
	public static void readErrorPacket(InputStream dis, byte type) throws ProblemException {
		switch (type) {
		case -1:
			StringBuffer sb = new StringBuffer();
			sb.append('<');
			sb.append(Messages.get(809));
			sb.append('>');
			String temp = sb.toString();
			try {
				// If the read fails, the stream is closed and the bracketed placeholder text
				// remains as the message.
				temp = DataStreams.readUtf(dis);
			} catch (IOException ex) {
				DataStreams.closeInputQuietly(dis);
			}
			throw ProblemException.createInfo(Messages.get(592) + temp);

		case -2:
			boolean showDialog = false;
			boolean haveError = false;
			String errString = "";
			String errStringHdr = "";
			// These are the defaults if the stream fails midway. Fields read before the failure
			// keep their values. For example, a failure right after the code leaves both flags
			// `false`, giving a plain `ProblemException` built from the code alone.
			int destination = Integer.MAX_VALUE;
			short errNo = 0;

			try {
				errNo = DataStreams.readShort(dis);
				haveError = DataStreams.readBoolean(dis);
				if (haveError)
					errStringHdr = DataStreams.readUtf(dis);
				showDialog = DataStreams.readBoolean(dis);
				if (showDialog) {
					errString = DataStreams.readUtf(dis);
					destination = DataStreams.readInt(dis);
				}
			} catch (IOException ex) {
				DataStreams.closeInputQuietly(dis);
			}
			// With the dialog flag set, the thrown exception also carries the destination and
			// dialog text in a `ServiceError`.
			if (showDialog)
				throw new ControlFlowException(describeError(errNo, haveError) + errStringHdr,
						new ServiceError(destination, errString));
			else
				throw new ProblemException(describeError(errNo, haveError) + errStringHdr);

		default:
			throw new ProblemException(Messages.get(810) + type);
		}
	}

	/**
	 * Maps a numeric code to a message text. For codes 5, 35 and 36, it returns an empty string
	 * when the packet supplied its own header, so that text stands alone. Unknown codes give a
	 * generic text plus the number, for example ": 40" for code 40.
	 */
	public static String describeError(short errNo, boolean haveError) {
		switch(errNo) {
		case 5:
			return haveError ? "" : Messages.get(0);
		case -1:
			return Messages.get(267);
		case 8:
			return Messages.get(597);
		case 19:
			return Messages.get(594);
		case 25:
			return Messages.get(427);
		case 28:
			return Messages.get(408);
		case 29:
			return Messages.get(403);
		case 39:
			return Messages.get(872);
		case 26:
			return Messages.get(436);
		case 22:
			return Messages.get(77);
		case 30:
			return Messages.get(777);
		case 31:
			return Messages.get(778);
		case 33:
			return Messages.get(96);
		case 34:
			return Messages.get(95);
		case 24:
			return Messages.get(454);
		case 27:
			return Messages.get(268);
		case 23:
			return Messages.get(790);
		case 36:
			return haveError ? "" : Messages.get(61);
		case 37:
			return Messages.get(61);
		case 6:
			return Messages.get(596);
		case 32:
			return Messages.get(294);
		case 10:
			return Messages.get(819);
		case 35:
			return haveError ? "" : Messages.get(42);
		case 12:
			return Messages.get(960);
		case 21:
			return Messages.get(323);
		default:
			return Messages.get(812) + ": " + Integer.toString(errNo);
		}
	}

	public static void throwWithInfoId(WrappedIOException e, int infoId) throws ProblemException {
		throwErrorWithInfo(e, Messages.get(infoId));
	}
	
	public static void throwError(WrappedIOException e) throws ProblemException {
		throwErrorWithInfo(e, "");
	}
	
	/**
	 * The prefix text differs for an `AppException` versus any other error. The message follows
	 * after a colon and newline.
	 */
	public static void throwErrorWithInfo(WrappedIOException error, String info) throws ProblemException {
		if (error instanceof AppException)
			throw new ProblemException(info + Messages.get(491) + ":\n" + error.getMessage());
		else
			throw new ProblemException(info + Messages.get(494) + ":\n" + error.getMessage());
	}

	public static final void showErrorDialog(UiController screen, IOException ex, int errorMsgId) {
		StringBuffer msg = new StringBuffer();
		msg.append(Messages.get(492));
		// Uses text 491 when the exception is an `AppException` or wraps one as its `cause`.
		// Otherwise it uses 493. Text 492 always comes first and the caller's message id last.
		if (!(ex instanceof AppException) && (!(ex instanceof WrappedIOException) || !(((WrappedIOException)ex).cause instanceof AppException)))
			msg.append(Messages.get(493));
		else
			msg.append(Messages.get(491));
		msg.append(Messages.get(errorMsgId));
		screen.showError(msg.toString());
	}

	public static final void showFailureDialog(UiController screen, IOException ex, int errorMsgId) {
		StringBuffer msg = new StringBuffer();
		msg.append(Messages.get(494));
		// Same test as the dialog above, but a non-application error adds no extra text between
		// 494 and the caller's message.
		if ((ex instanceof AppException) || (ex instanceof WrappedIOException && ((WrappedIOException)ex).cause instanceof AppException))
			msg.append(Messages.get(491));
		msg.append(Messages.get(errorMsgId));
		screen.showError(msg.toString());
	}
}
