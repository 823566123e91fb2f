package unnamed;

/**
 * Interface to check if a String is acceptable or not.
 * 
 */
public interface StringFilter {

	/**
	 * Checks if the given String is acceptable or not.
	 * 
	 * @param name the String to check
	 * @return whether the given name is accepted or not
	 */
	public abstract boolean accepts(String name);
}
