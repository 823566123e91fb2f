/*
 * Callback given image properties and a header table; returns a boolean.
 */
package unnamed;

import java.util.Hashtable;

public interface ResponseHandler {
	public boolean handleResponse(ImageProperties args, Hashtable headers);
}
