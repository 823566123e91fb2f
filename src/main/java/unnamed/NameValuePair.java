package unnamed;

public class NameValuePair
{
	private final String name;

	private final String value;

	/**
	 * Default Constructor taking a name and a value. The value may be null.
	 * 
	 * @param name
	 *            The name.
	 * @param value
	 *            The value.
	 */
	public NameValuePair(final String name, final String value)
	{
		super();
		if (name == null)
		{
			throw new IllegalArgumentException("Name may not be null");
		}
		this.name = name;
		this.value = value;
	}

	/**
	 * Get the name.
	 * 
	 * @return The name.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Get the value.
	 * 
	 * @return The value.
	 */
	public String getValue()
	{
		return this.value;
	}

	/**
	 * A null value prints as the name alone, e.g. "a"; otherwise "a=b".
	 */
	public String toString()
	{
		if (value == null)
		{
			return name;
		}
		return new StringBuffer().append(name).append('=').append(value).toString();
	}

	/**
	 * Equal when names match and the values are both null or equal.
	 */
	public boolean equals(final Object object)
	{
		if (object == null)
			return false;
		if (this == object)
			return true;
		if (object instanceof NameValuePair)
		{
			final NameValuePair that = (NameValuePair) object;
			return this.name.equals(that.name)
					&& (this.value == null ? that.value == null : this.value.equals(that.value));
		}
		else
		{
			return false;
		}
	}

	public int hashCode()
	{
		int hash = 17;
		hash = hash * 37 + this.name.hashCode();
		// A null value contributes 0, which matches equals treating two null values as equal.
		hash = hash * 37 + (this.value != null ? this.value.hashCode() : 0);
		return hash;
	}
}
