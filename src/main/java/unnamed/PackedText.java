/*
 * Holds a text together with a flat char array of records, three chars per record (flags, offset,
 * length), decoded by read from a tagged byte stream. getCount derives the record count from the
 * array length. toString walks the records with a RecordIterator and joins the text of those whose
 * type bits are 0.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class PackedText {

	public PackedText(String text, char[] data) {
		this.text = text;
		this.data = data;
	}

	/**
	 * The low 4 bits of each tag are the flags, and tag bits 0x40, 0x20 and 0x10 each add a second
	 * byte to flags, offset or length. Tag 0x30 thus gives flags 0 with a two-byte offset and a
	 * two-byte length. A tag of -1 ends the list and precedes the text, and any other negative tag
	 * is skipped.
	 */
	public final static PackedText read(InputStream is) throws IOException {
		char[] buffer = new char[0];
		int count = 0;
		do {
			byte tag = DataStreams.readByte(is);
			if (tag == -1) {
				String s = DataStreams.readUtf(is);
				char[] d = new char[3 * count];
				System.arraycopy(buffer, 0, d, 0, d.length);
				return new PackedText(s, d);
			}
			if (tag < 0) {
				continue;
			}
			int flags = tag & 0xf;
			if ((tag & 0x40) == 64) {
				flags = flags << 8 | DataStreams.readByte(is) & 0xff;
			}
			int off = DataStreams.readByte(is) & 0xff;
			if ((tag & 0x20) == 32) {
				off = off << 8 | DataStreams.readByte(is) & 0xff;
			}
			int len = DataStreams.readByte(is) & 0xff;
			if ((tag & 0x10) == 16) {
				len = len << 8 | DataStreams.readByte(is) & 0xff;
			}
			// Grows by five records at a time; the array is trimmed to three chars per record
			// before returning.
			if (buffer.length == 3 * count) {
				char[] newBuffer = new char[3 * (count + 5)];
				System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
				buffer = newBuffer;
			}
			buffer[3 * count + 0] = (char) flags;
			buffer[3 * count + 1] = (char) off;
			buffer[3 * count + 2] = (char) len;
			count++;
		} while (true);
	}

	public int getCount() {
		return data.length / 3;
	}

	public String getText() {
		return text;
	}

	public RecordIterator iterator() {
		return new RecordIterator(this);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		RecordIterator iterator = iterator();
		for (; iterator.hasNext(); iterator.next()) {
			if (iterator.getTypeBits() == 0) {
				sb.append(iterator.getText());
			}
		}
		return sb.toString();
	}

	static char[] dataOf(PackedText packed) {
		return packed.data;
	}

	static String textOf(PackedText packed) {
		return packed.text;
	}

	private final String text;
	private final char[] data;
}
