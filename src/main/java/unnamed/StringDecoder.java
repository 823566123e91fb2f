/*
 * Turns an encoded string into a string of decimal digits in three stages. First, each character
 * is mapped to a value from 0 to 63. Next, five rounds of chained XOR each remove one character.
 * Last, every value is XORed with output from a CryptoRandom seeded with KEY. Any character
 * outside the alphabet, or any final value above 9, throws IllegalArgumentException.
 */
package unnamed;

/**
 * Decodes encoded digit strings.
 * @see #decode(String)
 */
public class StringDecoder {
	
	private static final byte[] KEY = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0 // placeholder key
	};

	/**
	 * Maps '-' to 0, '+' to 1, digits to 2 to 11, 'A' to 'Z' to 12 to 37 and 'a' to 'z' to 38 to
	 * 63, overwriting the array in place.
	 */
	private static final char[] normalize(char[] s) {
		for (int i = 0; i < s.length; i++) {
			char c = s[i];
			switch (c) {
			case '-': s[i] = 0; break;
			case '+': s[i] = 1; break;
			default:
				if ('0' <= c && c <= '9') 
					s[i] = (char)(c + 2 - '0');
				else if ('A' <= c && c <= 'Z')
					s[i] = (char)(c + 12 - 'A');
				else if ('a' <= c && c <= 'z') 
					s[i] = (char)(c + 38 - 'a');
				else
					throw new IllegalArgumentException();
			}
		}
		return s;
	}
	
	/**
	 * Drops the last value and XORs it into the new last one, then folds each value with its
	 * already-decoded right neighbour. Example: [1,2,3] gives r=[1,2], then r[1]=2^3=1 and
	 * r[0]=1^1=0, so [0,1].
	 */
	private static char[] xorDecode(char[] s) {
		int n = s.length - 1;
		if (n < 0) throw new IllegalArgumentException();
		char[] r = new char[n];
		System.arraycopy(s, 0, r, 0, n);
		// An input of length one yields an empty array; an empty input throws.
		if (n > 0) {
			r[n - 1] ^= s[n];
			for (int i = n - 2; i >= 0; i--)
				r[i] ^= r[i + 1];
		}
		return r;
	}

	private static char[] applyRandomMask(char[] s, CryptoRandom random) {
		for (int i = 0; i < s.length; i++) {
			// Each value is masked with the next random number below 64, in order, so the result
			// depends on the position of each character.
			int j = s[i] ^ random.nextInt(64);
			if (j > 9)
				throw new IllegalArgumentException();
			s[i] = (char)(j + '0');
		}
		return s;
	}

	/*****************************************************************
	 * Decode an encoded digit string
	 * 
	 * @param   msg The encoded message
	 * @return  Decoded string
	 *****************************************************************/
	public static final String decode(String msg) {
		char[] s = normalize(msg.toCharArray());
		// Each round removes one value, so the result is five characters shorter than the input,
		// and inputs shorter than five characters throw.
		for (int i = 0; i < 5; i++)
			s = xorDecode(s);
		return new String(applyRandomMask(s, new CryptoRandom(KEY)));
	}

}
