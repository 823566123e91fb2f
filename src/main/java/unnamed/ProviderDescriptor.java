/*
 * Reads provider settings from a PropertyBag: name "c", id "i", trip type "t" (2 when missing) and
 * message "m" (null when missing).
 */
package unnamed;

public class ProviderDescriptor
{
	private String name;
	private String id;
	private byte tripType;
	private String message;

	public ProviderDescriptor(PropertyBag props)
	{
		name = props.getString("c");
		id = props.getString("i");
		if (props.containsKey("t"))
			tripType = props.getByte("t");
		else
			tripType = 2;

		if (props.containsKey("m"))
			message = props.getString("m");
		else
			message = null;
	}

	public String getName()
	{
		return this.name;
	}

	public byte getTripType()
	{
		return tripType;
	}

	public String getId()
	{
		return id;
	}

	public String getMessage()
	{
		return message;
	}
}
