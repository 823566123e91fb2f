/*
 * Expands a string into spellings that swap plain letters for Polish diacritic letters, such as
 * 'a' to 'ą' and 'z' to 'ź' or 'ż'. resolve starts a recursion in which variantsFrom,
 * collectVariants and addVariantAt each handle one position and recurse past it. The StringFilter
 * prunes a branch once it rejects a prefix of two or more characters. Results keep first-found
 * order, with the original string first.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class PolishSpellingVariants implements Lookup {

	public PolishSpellingVariants() {
	}

	public String[] resolve(final String source, final StringFilter hints) {
		// A null source comes back as a one-element array holding null.
		return (source != null) ? variantsFrom(source, 0, hints) : new String[] { source };
	}

	private String[] variantsFrom(final String source, final int startIndex, final StringFilter hints) {
		final int length = source.length();
		// The prefix check applies only from index 2, so one-letter prefixes are never filtered.
		if (length <= 0 || startIndex >= length || ((startIndex >= 2) && !hints.accepts(source.substring(0, startIndex)))) {
			return new String[] { source };
		}
		final Hashtable results = collectVariants(source, startIndex, hints, length);
		final String[] result = new String[results.size()];
		for (Enumeration e = results.keys(); e.hasMoreElements();) {
			final String key = (String) e.nextElement();
			final Integer index = (Integer) results.get(key);
			// Each Hashtable value is the insertion position, so strings land in first-found order
			// even though the table's keys are unordered.
			result[index.intValue()] = key;
		}
		return result;

	}

	private Hashtable collectVariants(final String source, final int startIndex, final StringFilter hints, final int length) {
		final Hashtable results = new Hashtable();
		results.put(source, new Integer(0));
		for (int i = startIndex; i < length; i++) {

			switch (source.charAt(i)) {
				case 'a':
					addVariantAt(source, i, '\u0105', results, hints);
					break;
				case 'c':
					addVariantAt(source, i, '\u0107', results, hints);
					break;
				case 'e':
					addVariantAt(source, i, '\u0119', results, hints);
					break;
				case 'l':
					addVariantAt(source, i, '\u0142', results, hints);
					break;
				case 'n':
					addVariantAt(source, i, '\u0144', results, hints);
					break;
				case 'o':
					addVariantAt(source, i, '\u00f3', results, hints);
					break;
				case 's':
					addVariantAt(source, i, '\u015b', results, hints);
					break;
				case 'z':
					 addVariantAt(source, i, '\u017a', results, hints);
					 addVariantAt(source, i, '\u017c', results, hints);
					break;
				default:
					continue;
			}
			// Only the first replaceable letter is handled in this loop: the unchanged branch
			// recurses from i + 1 and the method returns, so later letters are expanded by the
			// recursion.
			final String[] downstream = variantsFrom(source, i + 1, hints);
			for (int j = 0; j < downstream.length; j++) {
				final String element = downstream[j];
				if (!results.containsKey(element)) {
					results.put(element, new Integer(results.size()));
				}
			}
			return results;

		}

		return results;
	}

	private void addVariantAt(final String s, final int from, final char ch, final Hashtable result, final StringFilter hints) {
		final StringBuffer target = new StringBuffer(s);
		target.setCharAt(from, ch);
		final String[] downstream = variantsFrom(target.toString(), from + 1, hints);
		for (int i = 0; i < downstream.length; i++) {
			final String element = downstream[i];
			if (!result.containsKey(element)) {
				result.put(element, new Integer(result.size()));
			}
		}
	}

	public String getName() {
		return "pl";
	}
}
