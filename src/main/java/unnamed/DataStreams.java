package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * Just like java.io.Data(In/Out)Stream, but all methods are static.
 */
public final class DataStreams {
	private DataStreams() {
	}

	/* ------------ array methods ---------------- */

	public static long[] readLongArray(InputStream is) throws IOException {
		int size = readInt(is);
		long[] table = new long[size];
		for (int i = 0; i < size; ++i) {
			table[i] = readLong(is);
		}
		return table;
	}

	public static void writeLongArray(long[] tab, OutputStream dos) throws IOException {
		writeInt(dos, tab.length);

		for (int i = 0; i < tab.length; ++i) {
			writeLong(dos, tab[i]);
		}
	}

	public static int[] readIntArray(InputStream is) throws IOException {
		int size = readInt(is);
		int[] table = new int[size];
		for (int i = 0; i < size; ++i) {
			table[i] = readInt(is);
		}
		return table;
	}

	public static void writeIntArray(int[] tab, OutputStream dos) throws IOException {
		writeInt(dos, tab.length);
		for (int i = 0; i < tab.length; ++i) {
			writeInt(dos, tab[i]);
		}
	}

	public static void writeShortArray(short[] tab, OutputStream dos) throws IOException {
		writeInt(dos, tab.length);
		for (int i = 0; i < tab.length; ++i) {
			writeShort(dos, tab[i]);
		}
	}

	public static void writeByteArray(byte[] tab, OutputStream dos) {
		try {

			writeInt(dos, tab.length);
			if (tab.length > 0) {
				dos.write(tab);
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public static byte[] readByteArray(InputStream is) throws IOException {
		int size = readInt(is);
		byte[] table = new byte[size];
		if (size > 0) {
			readFully(is, table, size);
		}
		return table;
	}

	public static void writeBooleanArray(boolean[] tab, OutputStream dos) throws IOException {
		writeInt(dos, tab.length);
		for (int i = 0; i < tab.length; ++i) {
			writeBoolean(dos, tab[i]);
		}
	}

	public static boolean[] readBooleanArray(InputStream is) throws IOException {
		int size = readInt(is);
		boolean[] table = new boolean[size];
		for (int i = 0; i < size; ++i) {
			table[i] = readBoolean(is);
		}
		return table;
	}

	public static String[] readStringArray(final InputStream dis) throws IOException {
		final int tabSize = readShort(dis);
		final String[] tab = new String[tabSize];
		for (int i = 0; i < tab.length; i++) {
			tab[i] = readUtf(dis);
		}
		return tab;
	}

	public static void writeStringArray(final String[] tab, final OutputStream dos) throws IOException {
		writeShort(dos, (short) tab.length);
		for (int i = 0; i < tab.length; ++i) {
			writeUtf(dos, tab[i]);
		}
	}

	/* ------------ stream methods ---------------- */

	public static void closeOutputQuietly(OutputStream os) {
		try {
			if (os != null)
				os.close();
		} catch (IOException e) {

		}
	}

	public static void closeInputQuietly(final InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch (final IOException e) {

		}
	}

	public static void copyStream(final InputStream is, final OutputStream os) throws IOException {
		final byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = is.read(buffer)) != -1) {
			os.write(buffer, 0, bytesRead);
		}
	}

	public static void readFully(InputStream is, byte[] tab, int count) throws IOException {
		int offs = 0;
		while (count > 0) {
			int readBytes = is.read(tab, offs, count);
			if (readBytes == -1) {
				throw new EOFException();
			}
			count -= readBytes;
			offs += readBytes;
		}
	}

	public static byte[] readAllBytes(final InputStream is) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		int readBytes = -1;
		while ((readBytes = is.read(buffer, 0, buffer.length)) != -1) {
			baos.write(buffer, 0, readBytes);
		}
		return baos.toByteArray();
	}

	/**
	 * Skips all the requested data, blocking as necessary to do so. If nothing can be skipped before the requested number of bytes
	 * have been skipped this method throws an exception.
	 * 
	 * @param bytesToSkip
	 *            The number of bytes that will be skipped.
	 * @throws IOException
	 *             If no bytes could be skipped or an error occurs.
	 */
	public static void skipFully(final InputStream is, int bytesToSkip) throws IOException {
		while (bytesToSkip > 0) {
			long skippedBytes = is.skip(bytesToSkip);
			if (skippedBytes == 0) {
				throw new IOException();
			}
			bytesToSkip -= skippedBytes;
		}
	}

	/* ------------- int methods --------------- */

	public static final int readInt(InputStream is) throws IOException {
		int c1 = is.read();
		int c2 = is.read();
		int c3 = is.read();
		int c4 = is.read();
		if ((c1 < 0) || (c2 < 0) || (c3 < 0) || (c4 < 0)) {
			throw new EOFException();
		} else {
			return (((c1 << 8 | c2) << 8 | c3) << 8 | c4);
		}
	}

	public static final void writeInt(OutputStream os, int v) throws IOException {
		os.write((v >>> 24) & 0xFF);
		os.write((v >>> 16) & 0xFF);
		os.write((v >>> 8) & 0xFF);
		os.write((v >>> 0) & 0xFF);
	}

	/* ----------- short methods --------------- */

	public static short readShort(InputStream is) throws IOException {
		int c1 = is.read();
		int c2 = is.read();
		if ((c1 < 0) || (c2 < 0)) {
			throw new EOFException();
		} else {
			return (short) (c1 << 8 | c2);
		}
	}

	public static void writeShort(OutputStream dos, short v) throws IOException {
		dos.write((v >>> 8) & 0xFF);
		dos.write((v >>> 0) & 0xFF);
	}

	public static void writeByte(OutputStream dos, final byte v) throws IOException {
		dos.write((v >>> 0) & 0xFF);
	}

	/* ----------- boolean methods --------------- */

	public static boolean readBoolean(InputStream is) throws IOException {
		int c1 = is.read();
		if (c1 == -1) {
			throw new EOFException();
		} else {
			return c1 != 0;
		}
	}

	public static void writeBoolean(OutputStream dos, boolean v) throws IOException {
		int c1 = v ? 1 : 0;
		dos.write(c1);
	}

	/* ------------ UTF-8 methods ---------------- */

	public static String readUtf(InputStream is) throws IOException {
		return TextUtils.readUTF(is);
	}

	public static void writeUtf(OutputStream os, String v) throws IOException {
		int strLen = modifiedUtf8Length(v);
		if (strLen > 0xffff)
			throw new UTFDataFormatException();
		writeShort(os, (short) strLen);
		writeModifiedUtf8(v, os);
	}

	/* ------------ byte methods ---------------- */

	public static byte readByte(final InputStream is) throws IOException {
		final int bte = is.read();
		if (bte == -1) {
			throw new EOFException();
		}
		return (byte) bte;
	}

	/* --------------- long methods --------------- */

	public static long readLong(InputStream is) throws IOException {
		return (((long) readInt(is)) << 32) | (readInt(is) & 0xFFFFFFFFL);
	}

	public static void writeLong(OutputStream dos, long v) throws IOException {
		writeInt(dos, (int) (v >>> 32));
		writeInt(dos, (int) v);
	}

	/* --------------- variable length methods --------------- */

	/**
	 * Reads variant length integer from specified stream.
	 * 
	 * @return unsigned int or -1 in case of EOF
	 * @category stream
	 */
	public static int readVarInt(ByteArrayInputStream bais) {
		int value = 0;
		int shift = 0;
		int b;
		do {
			b = bais.read();
			if (b == -1) {
				return -1;
			}
			value |= (b & 0x7F) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return value;
	}

	/**
	 * Writes value into stream. Value must be between 0 and (2^31-1).<br>
	 * 
	 * Byte is used if value is less than 128.
	 * 
	 * @category stream
	 * @param baos
	 *            target stream
	 * @param value
	 *            value to be encoded
	 * @throws IllegalArgumentException
	 *             when value is not between 0 and 2^31-1
	 */
	public static void writeVarInt(ByteArrayOutputStream baos, int value) {
		if (value < 0) {
			throw new IllegalArgumentException();
		}
		do {
			int next = value & 0x7F;
			value >>= 7;
			if (value > 0) {
				next |= 0x80;
			}
			baos.write(next);
		} while (value > 0);
	}

	/**
	 * Writes value into stream. Value must be between 0 and (2^63-1).<br>
	 * 
	 * A single byte is used if value is less than 128.
	 * 
	 * @category stream
	 * @param baos
	 *            target stream
	 * @param value
	 *            value to be encoded
	 * @throws IllegalArgumentException
	 *             when value is not between 0 and 2^63-1
	 */
	public static void writeVarLong(ByteArrayOutputStream baos, long value) {
		if (value < 0) {
			throw new IllegalArgumentException();
		}
		do {
			int next = (int) value & 0x7F;
			value >>= 7;
			if (value > 0) {
				next |= 0x80;
			}
			baos.write(next);
		} while (value > 0);
	}

	/**
	 * Stores provided value in memory buffer.
	 * 
	 * @category stream
	 * @param target
	 *            to save String at
	 * @param value
	 *            text to be saved
	 */
	public static void writeVarUtf(ByteArrayOutputStream target, String value) {
		if (value == null) {
			value = "";
		}
		try {
			int length = modifiedUtf8Length(value);
			writeVarInt(target, length);
			writeModifiedUtf8(value, target);
		} catch (IOException e) {
		}
	}

	/**
	 * Reads UTF-8 text from specified stream.
	 * 
	 * @param bais
	 *            to read UTF text from
	 * @return parsed UTF text (String)
	 * @throws IOException
	 *             if the text cannot be read or decoded
	 * @category stream
	 */
	public static String readVarUtf(ByteArrayInputStream bais) throws IOException {
		int length = readVarInt(bais);
		byte[] data = new byte[length];
		readFully(bais, data, length);
		return TextUtils.decodeUtf8(data, 0, length);
	}

	static void writeModifiedUtf8(String string, OutputStream os) throws IOException {
		final int length = string.length();
		for (int i = 0; i < length; i++) {
			char c = string.charAt(i);
			if ('\u0000' < c && c < '\u0080') {
				os.write(c);
			} else if (c == '\u0000' || ('\u0080' <= c && c < '\u0800')) {
				os.write(0xC0 | (0x1f & (c >> 6)));
				os.write(0x80 | (0x3f & c));
			} else {
				os.write(0xE0 | (0x0f & (c >> 12)));
				os.write(0x80 | (0x3f & (c >> 6)));
				os.write(0x80 | (0x3f & c));
			}
		}
	}

	public static int modifiedUtf8Length(String string) {
		int result = 0;
		int length = string.length();
		for (int i = 0; i < length; ++i) {
			char c = string.charAt(i);
			if ((c >= '\u0001') && (c <= '\u007f')) {
				result++;
			} else if (c > '\u07ff') {
				result += 3;
			} else {
				result += 2;
			}
		}
		return result;
	}

	public static byte[] readRemaining(InputStream is) throws IOException {
		final ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int numRead = -1;
		while ((numRead = is.read(buffer)) != -1) {
			content.write(buffer, 0, numRead);
		}
		return content.toByteArray();
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
