/*
 * Provides helpers for NMEA text lines. checkAndStripSentence accepts a line starting with '$' and
 * one of three known headers, verifies an optional trailing checksum, then strips the '$' and the
 * checksum. splitFields copies selected comma-separated fields into given buffers, reusing
 * charBuffer as scratch space. parseTimestamp turns hhmmss and ddmmyy fields into milliseconds
 * through parseDigits.
 */
package unnamed;

public final class NmeaParser {

	private static final int[] sentenceFieldIndices = new int[] { 1, 2, 3, 4, 5,
			6, 7, 8, 9 };

	private static final int[] sentenceFieldFilter = new int[] { 6, 7, 9 };

	private final StringBuffer[] fieldBuffers = new StringBuffer[Math.max(
			sentenceFieldIndices.length, sentenceFieldFilter.length)];

	private char[] charBuffer = new char[10];

	private static final String[] sentenceHeaders = {
			"GPRMC", //$NON-NLS-1$
			"GPGGA", //$NON-NLS-1$
			"PNOK" //$NON-NLS-1$
	};

	public NmeaParser() {
		for (int i = 0; i < fieldBuffers.length; i++) {
			fieldBuffers[i] = new StringBuffer();
		}
	}

	private void copyField(String src, StringBuffer dest, int start, int end) {
		int len = end - start;
		if (charBuffer.length < len) {
			charBuffer = new char[len];
		}
		src.getChars(start, end, charBuffer, 0);
		dest.delete(0, dest.length());
		dest.append(charBuffer, 0, len);
	}

	/**
	 * Field 0 is the text before the first comma, and indices must be ascending. The result is
	 * true only if every requested field was copied. Example: "A,B,C" with indices {1,2} copies
	 * "B" inside the loop and "C" after it, then returns true. An empty final field is not copied,
	 * so asking for it gives false.
	 */
	public boolean splitFields(String line, int[] indices, StringBuffer[] result) {
		int max = indices.length;
		int length = line.length();
		int count = 0;
		int index = 0;
		int start = 0;
		for (int i = line.indexOf(','); i != -1 && i < length; i = line
				.indexOf(',', start)) {
			// Because of short-circuit evaluation, count stops advancing once all indices are
			// found.
			if (index < max && count++ == indices[index]) {
				copyField(line, result[index++], start, i);
			}
			start = i + 1;
		}
		if ((index < max) && (count++ == indices[index]) && (length > start)) {
			copyField(line, result[index++], start, length);
		}
		return index == max;
	}

	/**
	 * Returns true when the second point has a NaN coordinate, or lies under 0.013 km, that is 13
	 * metres, from the first.
	 */
	public static boolean isNearby(double lat1, double lon1, double lat2,
			double lon2) {
		if (Double.isNaN(lat2) || Double.isNaN(lon2)) {
			return true;
		}
		double distance = GeoMath.distanceKm(lat1, lon1, lat2, lon2);
		if (distance < 0.013) {
			return true;
		}
		return false;
	}

	public static boolean checkAndStripSentence(StringBuffer line) {
		int length = line.length();
		if ((length == 0) || (line.charAt(0) != '$')) {
			return false;
		}
		boolean matched = true;
		for (int i = 0; i < sentenceHeaders.length; i++) {
			String sentence = sentenceHeaders[i];
			int n = sentence.length();
			// the header follows the leading '$', so the line must be longer than it
			if (length > n) {
				matched = true;
				for (int j = 0; matched && j < n; j++) {
					matched = line.charAt(j + 1) == sentence.charAt(j);
				}
				if (matched) {
					break;
				}
			}
		}
		if (!matched) {
			return false;
		}
		// If the line ends in "*hh", the XOR of every character between '$' and '*' combined with
		// hh must be zero. A non-hex digit makes cksum negative, for example -1 << 4 | 5, and
		// rejects the line. Lines without '*' at that position pass with no check.
		int pos = length - 3;
		if ((pos > 0) && line.charAt(pos) == '*') {
			int b0 = Character.digit(line.charAt(length - 1), 16);
			int b1 = Character.digit(line.charAt(length - 2), 16);
			int cksum = b1 << 4 | b0;
			if (cksum < 0) {
				return false;
			}
			for (int i = 1; i < pos; i++) {
				cksum ^= line.charAt(i);
			}
			if (cksum != 0) {
				return false;
			}
			line.delete(pos, length);
		}
		line.deleteCharAt(0);
		return true;
	}

	/**
	 * Accumulates digits left to right, for example "0523" in radix 10 gives 523. It throws
	 * NumberFormatException on any non-digit and does not check for overflow.
	 */
	public static int parseDigits(StringBuffer s, int start, int end, int radix) {
		int result = 0;
		for (int i = start; i < end; i++) {
			int d = Character.digit(s.charAt(i), radix);
			if (d < 0) {
				throw new NumberFormatException();
			}
			result *= radix;
			result += d;
		}
		return result;
	}

	public static long parseTimestamp(StringBuffer timeString,
			StringBuffer dateString) {
		// Either field being empty yields 0 instead of a parse.
		if ((timeString.length() == 0) || (dateString.length() == 0)) {
			return 0;
		}
		// Characters 4 and 5 of the date field give the two-digit year, which is added to 2000.
		// Characters 0 to 1 give the day and 2 to 3 the month.
		int year = 2000 + parseDigits(dateString, 4, 6, 10);
		int month = parseDigits(dateString, 2, 4, 10);
		int day = parseDigits(dateString, 0, 2, 10);
		int hours = parseDigits(timeString, 0, 2, 10);
		int minutes = parseDigits(timeString, 2, 4, 10);
		int seconds = parseDigits(timeString, 4, 6, 10);
		long milis = Utils.toMillis(year, month, day, hours, minutes, seconds);
		return milis;
	}

}
