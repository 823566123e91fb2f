package unnamed;

/**
 * Reads the points of a map element whose coordinates are stored with a precision of their own
 * (the layer's float "crp"/COO1 precision, in degrees per unit). The bytes are laid out as
 * CoordinateDecoder reads them; only the unit differs, so the decoder's values are rescaled.
 */
public final class RatioSource implements NumericSource {
	private final double scale;
	private final CoordinateDecoder decoder;

	RatioSource(float ratio, byte[] source, int start, int count) {
		scale = ratio / FixedPoint.toDouble(1);
		decoder = new CoordinateDecoder(start, count, source);
	}

	public boolean isReady() {
		return decoder.isReady();
	}

	public void process(double[] buffer) {
		decoder.process(buffer);
		buffer[0] *= scale;
		buffer[1] *= scale;
	}
}
