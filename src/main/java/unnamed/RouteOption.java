/*
 * Copies an id, a query, two byte codes and nested response descriptors out of a PropertyBag once,
 * then exposes them read-only.
 */
package unnamed;

public class RouteOption {
	private String id;
	private String query;
	private byte primaryCode;
	private byte alternateCode;
	private ProviderDescriptor[] responses;

	public RouteOption(PropertyBag props) {
		id = props.getString("id");
		query = props.getString("q");
		primaryCode = props.getByte("p");
		alternateCode = props.getByte("a");

		// Each element of "r" is cast to PropertyBag, and the responses array has the same length.
		ResourceLoader[] resp = props.getObjectArray("r");
		responses = new ProviderDescriptor[resp.length];
		for (int i = 0; i < resp.length; i++) {
			responses[i] = new ProviderDescriptor((PropertyBag) resp[i]);
		}
	}

	public String getId() {
		return id;
	}

	public String getQuery() {
		return query;
	}

	public byte getPrimaryCode() {
		return primaryCode;
	}

	public byte getAlternateCode() {
		return alternateCode;
	}

	public int getResponseCount() {
		return responses.length;
	}

	/**
	 * The index must lie in 0 to getResponseCount() - 1.
	 */
	public ProviderDescriptor getResponse(int index) {
		return responses[index];
	}
}
