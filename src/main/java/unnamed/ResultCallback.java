package unnamed;

/**
 * Receives a property bag result together with a send flag.
 */
public interface ResultCallback {

	void onResult(PropertyBag tlv, boolean send);

}
