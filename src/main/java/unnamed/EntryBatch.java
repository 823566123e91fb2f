package unnamed;

/**
 * An EntryBatch contains entries to be updated and
 * the time by which they should be sent.
 */
public class EntryBatch {
	/**
	 * The array is stored as passed, not copied, so the caller and the batch share it.
	 */
	final SoundSignature[] entries;
	/**
	 * Absolute time in milliseconds on the System.currentTimeMillis clock. Long.MAX_VALUE means it
	 * never expires.
	 */
	final long deadline;
	
	/**
	 * Creates a new EntryBatch.
	 *  
	 * @param entries array of entries that should be updated
	 * @param deadline maximum delay before the update request
	 * 		should be sent
	 */
	public EntryBatch(SoundSignature[] entries, long deadline) {
		this.entries = entries;
		this.deadline = deadline;
	}
	
	/**
	 * Creates a new EntryBatch. The batch will expire
	 * after a default time value of 2 seconds.
	 *  
	 * @param entries array of entries that should be updated
	 */
	public EntryBatch(SoundSignature[] entries) {
		// For example, created at time t, the batch expires at t + 2000.
		this(entries, System.currentTimeMillis() + 2000);
	}
	
	/**
	 * Creates a new update request containing a single entry.
	 * The batch will not expire on its own.
	 */
	public EntryBatch(SoundSignature entry) {
		this(new SoundSignature[] { entry }, Long.MAX_VALUE);
	}
	
	// object overrides
	
	public int hashCode() {
		// The deadline is left out, matching equals, which compares only the entries.
		int result = 17;
		if (null != entries) {
			int n = entries.length;
			for (int i = 0; i < n; ++i) {
				result = 31 * result + entries[i].hashCode();
			}
		}
		return result;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof EntryBatch) {
			EntryBatch other = (EntryBatch) obj;
			// Batches with the same entries in the same order are equal even when their deadlines
			// differ.
			int length = entries.length;
			SoundSignature[] otherEntries = other.entries;
			if (otherEntries.length != length)
				return false;
			for (int i = 0; i < length; ++i) {
				SoundSignature e1 = entries[i];
				SoundSignature e2 = otherEntries[i];
				boolean equal = (e1 == null)?(e2==null):(e1.equals(e2));
				if (!equal)
					return false;
			}
			return true;
		}
		// Any other type falls back to identity, so the result is false unless obj is this.
		return super.equals(obj);
	}
	
	/**
	 * Returns a string representation of
	 * this EntryBatch instance.
	 */
	public String toString() {
		return super.toString();
	}
}
