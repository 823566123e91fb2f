/*
 * Shared constant holder; EMPTY is a null String reference.
 */
package unnamed;

public interface StringConstants {
	
	public static final String EMPTY = null;
	
}
