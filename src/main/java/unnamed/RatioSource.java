package unnamed;

import java.util.NoSuchElementException;

/**
 * Reads the points of a map element whose coordinates are stored with a precision of their own
 * (the layer's float "crp"/COO1 precision, in degrees per unit). The bytes are laid out as
 * CoordinateDecoder reads them: the first point absolute (30-bit X, 32-bit Y), then deltas of
 * 6/8 or 14/16 bits or a new absolute point; only the unit differs.
 */
public final class RatioSource implements NumericSource {
	private final double ratio;
	private final byte[] data;
	private final int coordinateCount;
	private int offset;
	private int currentIndex;
	private int currentX;
	private int currentY;

	RatioSource(float ratio, byte[] source, int start, int count) {
		this.ratio = ratio;
		data = source;
		offset = start;
		coordinateCount = count;
		currentIndex = -1;
	}

	public boolean isReady() {
		return currentIndex + 1 < coordinateCount;
	}

	public void process(double[] buffer) {
		if (currentIndex + 1 >= coordinateCount) {
			throw new NoSuchElementException();
		}
		if (currentIndex++ == -1) {
			readAbsolute();
		} else {
			readDelta();
		}
		buffer[0] = currentX * ratio;
		buffer[1] = currentY * ratio;
	}

	private void readAbsolute() {
		currentX = (data[offset] << 26 >> 2)
				| (data[offset + 1] << 16) & 0xff0000
				| (data[offset + 2] << 8) & 0xff00 | data[offset + 3] & 0xff;
		offset += 4;
		currentY = (data[offset] << 24) | (data[offset + 1] << 16) & 0xff0000 | (data[offset + 2] << 8) & 0xff00
				| data[offset + 3] & 0xff;
		offset += 4;
	}

	private void readDelta() {
		final int codeType = data[offset] & 0xc0;
		final int b0 = data[offset] << 26 >> 26;
		if (codeType == 0x40) {
			currentX += b0;
			currentY += data[offset + 1];
			offset += 2;
		} else if (codeType == 0x80) {
			currentX += (b0 << 8) | (data[offset + 1] & 0xff);
			currentY += (data[offset + 2] << 8) | (data[offset + 3] & 0xff);
			offset += 4;
		} else {
			readAbsolute();
		}
	}
}
