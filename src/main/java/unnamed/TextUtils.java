/*
 * Text helpers for splitting on a separator, reading key=value properties line by line, and
 * reading strings and string arrays prefixed by an unsigned 16-bit length. The strings are decoded
 * from UTF-8 sequences of up to three bytes.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.util.Hashtable;

public final class TextUtils {

	/**
	 * Counts the tokens in a first pass so the array is sized exactly, then fills it in a second;
	 * empty tokens are dropped. With ',' the input "a,,b," gives ["a", "b"], "" gives an empty
	 * array, and null gives null.
	 */
	public static String[] split(String s, char separator) {
		if (s == null) {
			return null;
		}
		int length = s.length();
		int start = 0;
		int count = 0;
		for (int i = s.indexOf(separator); i != -1; i = s.indexOf(separator, start)) {
			if (start != i) {
				count++;
			}
			start = i + 1;
		}
		if (start != length) {
			count++;
		}
		String[] result = new String[count];
		count = 0;
		start = 0;
		for (int i = s.indexOf(separator); i != -1; i = s.indexOf(separator, start)) {
			if (start != i) {
				result[count++] = s.substring(start, i);
			}
			start = i + 1;
		}
		if (start != length) {
			result[count] = s.substring(start);
		}
		return result;
	}

	/**
	 * Skips blank lines and lines starting with '#'. Key and value split at the first '=' and are
	 * trimmed, so "a = b=c" maps a to "b=c"; a later duplicate key overwrites the earlier one.
	 */
	public static Hashtable readProperties(Reader reader)
			throws IOException {
		Hashtable result = new Hashtable();
		for (String line; (line = readLine(reader)) != null;) {
			line = line.trim();
			if (line.length() <= 0 || line.charAt(0) == '#')
				continue;
			int separatorIndex = line.indexOf('=');
			if (separatorIndex < 0)
				throw new IOException(new StringBuffer().append("Property file has an invalid line: ").append(
                                        line).toString());
			String key = line.substring(0, separatorIndex).trim();
			String value = line.substring(separatorIndex + 1).trim();
			result.put(key, value);
		}

		return result;
	}

	/**
	 * Carriage returns are dropped wherever they occur, so both "\n" and "\r\n" end a line. At end
	 * of input a partial line is returned, and null only when nothing was read.
	 */
	public static String readLine(Reader reader)
			throws IOException {
		StringBuffer buffer = new StringBuffer();
		do {
			int ch = reader.read();
			switch (ch) {
			case -1:
				if (buffer.length() == 0)
					return null;
				// fall through

			case 10: // '\n'
				return buffer.toString();

			case 13: // '\r'
				break;

			default:
				buffer.append((char) ch);
				break;
			}
		} while (true);
	}

	public static String[] readStringArray(InputStream is)
			throws IOException {
		int count = readUnsignedShort(is);
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = readUTF(is);
		}
		return result;
	}

	/**
	 * Loops because read may return fewer bytes than requested.
	 */
	public static String readUTF(InputStream is)
			throws IOException {
		int off = 0;
		int len = readUnsignedShort(is);
		byte[] bytes = new byte[len];
		while (len > 0) {
			int bytesRead = is.read(bytes, off, len);
			if (bytesRead == -1) {
				throw new EOFException();
			}
			len -= bytesRead;
			off += bytesRead;
		}
		return decodeUtf8(bytes, 0, bytes.length);
	}

	/**
	 * The bounds test ORs the four values so that any negative one sets the sign bit. The first
	 * pass checks and counts characters: a lead 110xxxxx takes one continuation byte, 1110xxxx
	 * takes two, and other high-bit leads throw. The second pass joins the bits, so C3 A9 gives
	 * (0x03 << 6) | 0x29 = 0xE9.
	 */
	public static String decodeUtf8(byte[] bytes, int off, int len)
			throws UTFDataFormatException {
		if ((off | len | off + len | bytes.length - (off + len)) < 0) {
			throw new IndexOutOfBoundsException();
		}
		int lastIndex = off + len - 1;
		int count = 0;
		for (int i = off; i <= lastIndex; i++) {
			byte lead = bytes[i];
			if (lead < 0) {
				if (i == lastIndex || (bytes[++i] & 0x80) != 128) {
					throw new UTFDataFormatException();
				}
				if ((lead & 0xf0) == 224) {
					if (i == lastIndex || (bytes[++i] & 0x80) != 128) {
						throw new UTFDataFormatException();
					}
				} else if ((lead & 0xe0) != 192) {
					throw new UTFDataFormatException();
				}
			}
			count++;
		}
		if (count == 0) {
			return "";
		}
		char[] result = new char[count];
		count = 0;
		for (int i = off; i <= lastIndex; i++) {
			byte lead = bytes[i];
			char next;
			if (lead < 0) {
				int trail = bytes[++i] & 0x3f;
				if ((lead & 0xe0) == 192) {
					next = (char) ((lead & 0x1f) << 6 | trail);
				} else {
					next = (char) ((lead & 0xf) << 12 | trail << 6 | bytes[++i] & 0x3f);
				}
			} else {
				next = (char) lead;
			}
			result[count++] = next;
		}
		return new String(result);
	}

	/**
	 * Big-endian. If either read returns -1 at end of input the combined value is negative, which
	 * becomes an EOFException.
	 */
	private static int readUnsignedShort(InputStream is)
			throws IOException {
		int hi = is.read();
		int lo = is.read();
		int result = hi << 8 | lo;
		if (result < 0) {
			throw new EOFException();
		}
		return result;
	}

}
