package unnamed;

/**
 * <p>
 * Represents information about a resource: code name, user-readable name and
 * description, and whether it is recommended and payable.
 * </p>
 */
public class ResourceInfo {

	/**
	 * User-readable name
	 */
	private final String name;
	/**
	 * User-readable description
	 */
	private final String description;
	/**
	 * Code name
	 */
	protected final String codeName;
	/**
	 * Indicates if the resource is recommended
	 */
	private final boolean recommended;
	/**
	 * Indicates if the resource is payable
	 */
	private final boolean payable;

	public ResourceInfo(String codeName, String name, String description,
			boolean recommended, boolean payable) {
		this.codeName = codeName;
		this.name = name;
		this.description = description;
		this.recommended = recommended;
		this.payable = payable;
	}

	/**
	 * Copies every field, so subclasses can wrap an existing entry.
	 */
	protected ResourceInfo(ResourceInfo resource) {
		this.codeName = resource.codeName;
		this.name = resource.name;
		this.description = resource.description;
		this.recommended = resource.recommended;
		this.payable = resource.payable;
	}

	public String getCodeName() {
		return codeName;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRecommended() {
		return recommended;
	}

	protected static ResourceInfo fromProperties(PropertyBag props) {
		final String codeName = props.getString("cd.nm");
		final String name = props.getString("nm");
		final String description = props.getString("dsc");
		final boolean recommended = props.getBoolean("rcm");
		// The "scg" flag marks unpaid resources, so payable is its negation.
		final boolean unpaid = props.getBoolean("scg");
		return new ResourceInfo(codeName, name, description, recommended,
				!unpaid);
	}

	/**
	 * Subclass instances never equal base instances, because the classes must match.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		final ResourceInfo resource = (ResourceInfo) obj;
		// Equality and hash use only codeName, which must be non-null. Entries with the same code
		// name but different text are equal.
		return resource.codeName.equals(codeName);
	}

	public int hashCode() {
		return codeName.hashCode();
	}
}
