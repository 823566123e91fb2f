package unnamed;

import java.util.Hashtable;

/**
 * A messages manager
 */
public final class Messages {
	/**
	 * The singleton instance
	 */
	private static Messages instance;

	/**
	 * Messages storage
	 */
	private final String[] strings;

	/**
	 * Constructor
	 *
	 * @param strings messages storage
	 */
	private Messages(String[] strings) {
		this.strings = strings;
	}

	/**
	 * Initialize the messages manager
	 *
	 * @param strings messages storage
	 */
	public static void init(String[] strings) {
		instance = new Messages(strings);
	}

	/**
	 * Returns a message by the given numeric identifier
	 *
	 * @param stringId the message identifier
	 * @return The message
	 */
	public static String get(int stringId) {
		// init must run first. An id outside the strings array throws
		// ArrayIndexOutOfBoundsException.
		return instance.strings[stringId];
	}

	/**
	 * Formats the given distance
	 *
	 * @param distance the distance value
	 * @return The string representation of the distance
	 */
	public static String formatDistance(double distance) {
		return Utils.formatDistance(distance, get(336),
			get(274));
	}

	/**
	 * Formats the given number
	 *
	 * @param value     the number
	 * @param precision the number of fractional digits
	 * @return The string representation of the number
	 */
	public static StringBuffer formatNumber(double value, int precision) {
		return formatNumber(new StringBuffer(), value, precision);
	}

	/**
	 * Formats the given number
	 *
	 * @param sb        the string buffer where the number should be appended
	 * @param value     the number
	 * @param precision the number of fractional digits
	 * @return The string buffer
	 */
	public static StringBuffer formatNumber(StringBuffer sb, double value,
											int precision) {
		// Message 91 is used as the decimal separator, and one trailing space is always appended.
		return Utils
			.appendDecimal(sb, value, get(91), precision).append(' ');
	}

	public static String replaceAll(String s, String from, String to) {
		// An empty pattern would match at the same spot forever, so it is rejected.
		if (from.length() == 0) {
			throw new IllegalArgumentException();
		}
		if (to == null) {
			throw new NullPointerException();
		}
		char[] chars = s.toCharArray();
		StringBuffer result = new StringBuffer(chars.length);
		int start = 0;
		int len = from.length();
		// The header moves start to just past each match, so matches are replaced left to right
		// without overlap. For example, "aaa" with "aa" replaced by "b" gives "ba".
		for (int i = s.indexOf(from); i != -1; i = s.indexOf(from, start = i + len)) {
			result.append(chars, start, i - start);
			result.append(to);
		}
		return result.append(chars, start, chars.length - start).toString();
	}

	private static final String newline = new String(
		new char[]{'\n'});

	/**
	 * Splits the specified string into lines
	 *
	 * @param s the string to split
	 * @return The line array
	 */
	public static String[] splitLines(String s) {
		// The order matters. If lone "\r" were replaced first, every "\r\n" would turn into two
		// line breaks.
		s = replaceAll(s, "\n\r", newline);
		s = replaceAll(s, "\r\n", newline);
		s = replaceAll(s, "\r", newline);
		// There is one line more than there are newlines. Empty input gives one empty line, and a
		// trailing newline gives a trailing empty line: "a\r\nb\n" becomes ["a", "b", ""].
		int n = 1;
		for (int i = s.indexOf('\n'); i != -1; i = s.indexOf('\n', i + 1)) {
			n++;
		}
		String[] result = new String[n];
		n = 0;
		int start = 0;
		for (int i = s.indexOf('\n'); i != -1; i = s.indexOf('\n', start = i + 1)) {
			result[n++] = s.substring(start, i);
		}
		result[n] = s.substring(start);
		return result;
	}

	/**
	 * Formats the specified outer and inner strings as
	 * <p>
	 * Outer (Inner)
	 *
	 * @param outer the outer string
	 * @param inner the inner string
	 * @return The formatted string
	 */
	public static String formatPair(String outer, String inner) {
		return new StringBuffer().append(outer).append(' ').append('(')
			.append(inner).append(')').toString();
	}

	/**
	 * A new table is built on each call, so callers may change it.
	 */
	public static Hashtable buildStringTable() {
		Hashtable strings = new Hashtable();
		strings.put("OK", get(411));
		strings.put("CANCEL", get(60));
		strings.put("VOICE_WAIT", get(13));
		strings.put("VOICE_QUESTION", get(7));
		strings.put("SHORTCUTS_TITLE", get(8));
		strings.put("WAYPOINT_FROM",
			get(913));
		strings.put("WAYPOINT_VIA", get(919));
		strings.put("WAYPOINT_TO", get(918));
		strings.put("SELECT_ALL", get(658));
		strings.put("DESELECT_ALL", get(656));
		strings.put("SELECT_CATEGORY",
			get(659));
		strings.put("DESELECT_CATEGORY",
			get(657));
		strings.put("VOICE_PROMPT", get(10));
		return strings;
	}

}
