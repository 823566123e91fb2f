package unnamed;

/**
 * A set of samples. Allows for storing and restoring the samples on demand.
 * 
 * 
 */
public class SampleSet {
	private volatile Sample[] samples;

	/**
	 * Clears all stored samples.
	 */
	public void clear() {
		samples = null;
	}

	/**
	 * Loads all samples from the specified {@link PropertyBag}.
	 * 
	 * @param source
	 *            the {@link PropertyBag} containing the data.
	 * @return true if the state was successfully loaded. In case of an empty
	 *         property bag or no samples present in it, false is returned.
	 */
	public boolean load(PropertyBag source) {
		// An empty bag returns false and keeps the current samples. A missing "mss" entry returns
		// false after clearing them.
		if (source.isEmpty()) {
			return false;
		}

		clear();

		final ResourceLoader[] samplesPersistent = source.getObjectArray("mss");
		if (samplesPersistent == null) {
			return false;
		}
		PropertyBag[] samplesProps = new PropertyBag[samplesPersistent.length];
		// Throws ArrayStoreException if any stored element is not a PropertyBag.
		System.arraycopy(samplesPersistent, 0, samplesProps, 0, samplesProps.length);

		Sample[] samples = new Sample[samplesPersistent.length];

		for (int i = 0; i < samplesProps.length; i++) {
			samples[i] = Sample.sampleFromProperties(samplesProps[i]);
		}

		// The array is fully filled before it is published through the volatile field, so readers
		// never see a partial set.
		this.samples = samples;

		return true;
	}

	/**
	 * Returns the set of samples.
	 * 
	 * @return the samples
	 */
	public Sample[] getSamples() {
		return samples;
	}
}
