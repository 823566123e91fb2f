package unnamed;

import java.util.NoSuchElementException;

/**
 * Decodes coordinateCount points from data starting at offset; the first is absolute, later ones
 * are deltas or fresh absolute points.
 */
public final class CoordinateDecoder implements NumericSource {
	// how many Points are there in this buffer 
	private final int coordinateCount;
	private final byte[] data;
	private int offset;
	private int currentIndex;
	private int currentX;
	private int currentY;

	CoordinateDecoder(int coordinateId, int coordinatesCount, byte[] source) {
		super();
		offset = coordinateId;
		coordinateCount = coordinatesCount;
		// -1 means nothing decoded yet.
		currentIndex = -1;
		data = source;
	}

	public boolean isReady() {
		return currentIndex + 1 < coordinateCount;
	}

	public void process(double[] buffer) {
		if (currentIndex >= coordinateCount) {
			throw new NoSuchElementException();
		}
		// Post-increment compares the old index, so only the very first call reads an absolute
		// point.
		if (currentIndex++ == -1) {
			readAbsolute();
		} else {
			readDelta();
		}
		buffer[0] = FixedPoint.toDouble(currentX);
		buffer[1] = FixedPoint.toDouble(currentY);
	}

	/**
	 * Reads absolute coordinates and moves forward pointer accordingly.
	 */
	private void readAbsolute() {
		// X is a 30-bit signed value: the low 6 bits of byte 0 (sign-extended) followed by three bytes
		currentX = (data[offset] << 26 >> 2)
				| (data[offset + 1] << 16) & 0xff0000
				| (data[offset + 2] << 8) & 0xff00 | (data[offset + 3] << 0) & 0xff;
		offset += 4;
		// Y is a full 32-bit signed value
		currentY = (data[offset] << 24) | (data[offset + 1] << 16) & 0xff0000 | (data[offset + 2] << 8) & 0xff00
				| (data[offset + 3] << 0) & 0xff;
		offset += 4;
	}

	/**
	 * Reads relative coordinates and moves forward pointer accordingly.
	 */
	private void readDelta() {
		// The top two bits select the encoding: 0x40 is a 6-bit X and a signed byte Y, 0x80 is a
		// 14-bit X and a 16-bit Y, anything else is a new absolute point.
		final int codeType = data[offset] & 0xc0;
		// Low six bits, sign-extended: 0x7F gives 0x3F, which becomes -1.
		final int b0 = data[offset] << 26 >> 26;
		if (codeType == 0x40) {
			currentX += b0;
			currentY += data[offset + 1];
			offset += 2;
		} else if (codeType == 0x80) {
			int w0 = (b0 << 8) | (data[offset + 1] & 0xff);
			currentX += w0;

			int w1 = (data[offset + 2] << 8) | (data[offset + 3] & 0xff);
			currentY += w1;
			offset += 4;
		} else {
			readAbsolute();
		}
	}
}
