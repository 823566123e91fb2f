package unnamed;

/**
 * Registry of text label permutators by locale.
 */
public class PermutatorRegistry {
	private static final Lookup[] permutators = {
		new PolishSpellingVariants(),
		new EnglishTextSplitter()
	};

	/**
	 * Returns a permutator for a specific locale, or the second registered one if none matches.
	 *
	 * @param locale locale name.
	 * @return permutator that can generate probable forms of requested text.
	 */
	public static Lookup forLocale(String locale) {
		for (int i = 0; i < permutators.length; i++) {
			Lookup stringPermutator = permutators[i];

			// locale must be non-null, because equals is called on it.
			if (locale.equals(stringPermutator.getName())) {
				return stringPermutator;
			}
		}

		// The fallback is by position, so reordering the array changes the default permutator.
		return permutators[1];
	}
}
