/*
 * Immutable holder for two property bags, the parameters and the descriptors, passed together as
 * one request.
 */
package unnamed;

public class RequestPair
{
	private final PropertyBag parameters;
	private final PropertyBag descriptors;
	
	public RequestPair( PropertyBag parameters, PropertyBag descriptors )
	{
		this.parameters = parameters;
		this.descriptors = descriptors;
	}

	public PropertyBag getParameters()
	{
		return parameters;
	}

	public PropertyBag getDescriptors()
	{
		return descriptors;
	}
}
