package unnamed;

/**
 * <p>Checks if two objects match.</p>
 */
public interface ObjectMatcher {

	/**
	 * Checks if the given objects match.
	 * 
	 * @param obj one object
	 * @param other another object
	 * @return whether obj and other match
	 */
	public abstract boolean matches(Object obj, Object other);

}
