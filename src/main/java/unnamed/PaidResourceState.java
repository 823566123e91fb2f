package unnamed;

/**
 * Stores a resource id, its service id and payment flags
 * <p>
 * </p>
 */
public class PaidResourceState
{
	/**
	 * All fields are final, so the state is fixed once built.
	 */
	private final String resourceId;
	private final long serviceId;
	private final boolean payable;
	private final boolean paid;

	public PaidResourceState(String resourceId, long serviceId, boolean payable, boolean paid)
	{
		this.resourceId = resourceId;
		this.serviceId = serviceId;
		this.payable = payable;
		this.paid = paid;
	}

	public String getResourceId()
	{
		return resourceId;
	}

	public long getServiceId()
	{
		return serviceId;
	}

	public boolean isPayable()
	{
		return payable;
	}

	public boolean isPaid()
	{
		return paid;
	}

	/**
	 * Creates a {@link PaidResourceState} from specified {@link PropertyBag}
	 * <p>
	 * </p>
	 *
	 * @param props the properties
	 * @return the created info
	 */
	public static PaidResourceState fromProperties(PropertyBag props)
	{
		// These property names are the names the sender uses. Renaming one stops existing bags
		// from being read.
		String resourceId = props.getString("key");
		long serviceId = props.getLong("svc");
		boolean payable = props.getBoolean("rpm");
		boolean paid = props.getBoolean("rpd");
		return new PaidResourceState(resourceId, serviceId, payable, paid);
	}
}
