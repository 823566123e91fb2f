package unnamed;

/**
 * Source of a numeric value, as an int and as a double.
 */
public interface ValueSource {
	public int getIntValue();

	public double getDoubleValue();
}
