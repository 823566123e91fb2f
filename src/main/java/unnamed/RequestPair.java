package unnamed;

public class RequestPair
{
	private final PropertyMap parameters;
	private final PropertyMap descriptors;
	
	public RequestPair( PropertyMap parameters, PropertyMap descriptors )
	{
		this.parameters = parameters;
		this.descriptors = descriptors;
	}

	public PropertyMap getParameters()
	{
		return parameters;
	}

	public PropertyMap getDescriptors()
	{
		return descriptors;
	}
}
