package unnamed;

/**
 * Rolling hash in base 256 modulo 8388593. 256*8388592 = 2147479552 fits in an int, so no step
 * overflows.
 */
public class RabinKarpMatcher {
	// Rabin Karp pattern matching constants
	private final byte[] patternBytes;
	private final int highPower;
	private final int patternHash;

	public RabinKarpMatcher(String pattern)
	{
		this.patternBytes=Transliterator.normalize(pattern).getBytes();

		// high=256^(M-1) mod Q
		int h0=1;
		// An empty pattern leaves highPower 1 and hash 0, and then matches every candidate at
		// position 0.
		for(int i=0;i<patternBytes.length-1;i++) {
			h0=(256*h0)%8388593;
		}
		highPower=h0;

		// hash the pattern
		int p0=0;
		for(int i=0;i<patternBytes.length;i++) {
			p0=(256*p0+(patternBytes[i]&0xff))%8388593;
		}
		patternHash=p0;
	}

	public boolean matchesString(String candidate)
	{
		String[] norms=Transliterator.normalizeVariants(candidate, true, true);
		for(int i=0;i<norms.length;i++) {
			if(searchBytes(norms[i].getBytes())) return true;
		}
		return false;
	}

	public boolean searchBytes(byte[] b)
	{
		int n=b.length;
		int difference = n-patternBytes.length;
		// A candidate shorter than the pattern never matches.
		if(difference < 0) return false;

		// hash text
		int t0=0;
		for(int i=0;i<patternBytes.length;i++) {
			t0=(256*t0+(b[i]&0xff))%8388593;
		}

		for(int i=0;i<=difference;i++) {
			// Check for hash match; if hash match, check for exact match
			if(patternHash == t0) {
				int j=0;
				boolean exactMatch = true;
				while(j<patternBytes.length && exactMatch) {
					exactMatch = patternBytes[j]==b[i+j];
					j++;
				}
				if(exactMatch) return true;
			}

			// Drop first digit, add digit for next match
			if(i<difference) {
				// Removes the leading byte's share of the hash. 255*8388592 = 2139090960 still
				// fits in an int.
				t0-=(b[i]&0xff)*highPower;
				// Brings a negative value back to non-negative before the next modulo.
				if(t0<0) t0+=(1-t0/8388593)*8388593;
				t0=(256*t0+(b[i+patternBytes.length]&0xff))%8388593;
			}
		}
		return false;
	}
}
