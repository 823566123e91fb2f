package unnamed;

/**
 * Splits a string into tokens separated by any of the given delimiter
 * characters.
 *
 */
public final class Tokenizer {
	// Local state
	private int position;
	private final String source;
	private final int length;
	private final String delimiters;

	/**
	 * Create a tokenizer with multiple delimiters
	 */
	public Tokenizer(String string, String delimiters) {
		// The string must be non-null.
		this.length = string.length();
		this.source = string;
		this.delimiters = delimiters;

		// Initialize position
		this.position = 0;
	}

	/**
	 * Skips delimiters and so moves position, but calling it before nextToken does not change what
	 * nextToken returns.
	 */
	public boolean hasMoreTokens() {
		// Advance past the current position
		while (position < this.length && isDelimiterAtPosition()) {
			++position;
		}

		// Return the first position available
		return position < this.length;
	}

	/**
	 * Runs of delimiters are skipped, so no empty tokens appear. Example: "a,,b" with "," gives
	 * "a", then "b", then null.
	 */
	public String nextToken() {
		// Advance past the current position
		if (position < this.length && isDelimiterAtPosition()) {
			while (++position < this.length && isDelimiterAtPosition())
				;
		}

		// Now collect the token
		if (this.position < this.length) {
			int start = position;
			while (++position < this.length && !isDelimiterAtPosition())
				;
			return source.substring(start, position);
		}

		// At the end of the string at this point
		return null;
	}

	// Check if current character is at a delimiter
	private boolean isDelimiterAtPosition() {
		return delimiters.indexOf(this.source.charAt(this.position)) >= 0;
	}
}
