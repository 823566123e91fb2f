/*
 * Carries a parent CipherParameters and a CryptoRandom that getCache creates on its first call and
 * then reuses.
 */
package unnamed;

public class SettingsHolder implements CipherParameters {
	private CipherParameters parent;
	private CryptoRandom cache;

	public SettingsHolder() {
	}

	public CryptoRandom getCache() {
		if (cache == null)
			cache = new CryptoRandom();
		return cache;
	}

	public CipherParameters getParent() {
		return parent;
	}

}
