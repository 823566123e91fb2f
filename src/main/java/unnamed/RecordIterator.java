/*
 * Steps through the entries of a PackedText. Each entry uses three ints of its data array: flags
 * and type, then an offset and a length into its text. position starts at 0, next advances it, and
 * each accessor reads the entry at the current position.
 */
package unnamed;

import java.util.NoSuchElementException;

public class RecordIterator {
	private final PackedText table;
	private int position;

	public RecordIterator(final PackedText table) {
		this.table = table;
	}

	public void next() {
		if (position == table.getCount()) {
			throw new NoSuchElementException();
		}
		++position;
	}

	public boolean hasNext() {
		return position < table.getCount();
	}

	private int getEntryFlags() {
		return PackedText.dataOf(table)[position * 3];
	}

	public boolean hasFlagOne() {
		return (getEntryFlags() & 0x01) == 0x01;
	}

	public boolean hasFlagTwo() {
		return (getEntryFlags() & 0x02) == 0x02;
	}

	public boolean hasFlagFour() {
		return (getEntryFlags() & 0x04) == 0x04;
	}

	public boolean hasFlagEight() {
		return (getEntryFlags() & 0x08) == 0x08;
	}

	public int getTypeBits() {
		// The high four bits of the first int hold the type, while the low four bits are the flags
		// tested above.
		return PackedText.dataOf(table)[3 * position] & 0xf0;
	}

	public int getOffset() {
		return PackedText.dataOf(table)[3 * position + 1];
	}

	public int getLength() {
		return PackedText.dataOf(table)[3 * position + 2];
	}

	public String getText() {
		final int start = getOffset();
		// An entry with offset 4 and length 3 returns characters 4 to 6 of the text.
		return PackedText.textOf(table).substring(start, start + getLength());
	}
}
