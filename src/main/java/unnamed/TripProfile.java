/*
 * Keeps a trip profile in one PropertyBag under "id", "gt", "tp" and "op". One constructor builds
 * the bag from form results, the other adopts an existing bag.
 */
package unnamed;

public class TripProfile
{
	private PropertyBag properties = new PropertyBag();

	public TripProfile(int id, byte generalTripType, String name, EditorForm[] options)
	{
		properties.put("id", id);
		properties.put("gt", generalTripType);
		properties.put("tp", name);

		if (options == null)
			options = new EditorForm[0];
		PropertyBag[] formProperties = new PropertyBag[options.length];
		for (int i = 0; i < options.length; ++i)
		{
			// Each form writes into its own new bag; null options yield an empty list.
			options[i].onResult(formProperties[i] = new PropertyBag(), false);
		}
		properties.put("op", formProperties);
	}

	public TripProfile(PropertyBag data)
	{
		properties = data;
	}

	public PropertyBag getProperties()
	{
		return this.properties;
	}

	public int getId()
	{
		return properties.getInteger("id");
	}

	public byte getGeneralTripType()
	{
		// A missing "gt" reads as 1.
		if (!properties.containsKey("gt"))
			return 1;

		return properties.getByte("gt");
	}

	public String getName()
	{
		return properties.getString("tp");
	}

	public EditorForm[] getOptions()
	{
		ResourceLoader[] loaders = properties.getObjectArray("op");
		PropertyBag[] editorProperties = new PropertyBag[loaders.length];
		// The stored objects are copied into a PropertyBag array, so every element must be a
		// PropertyBag or arraycopy throws ArrayStoreException.
		System.arraycopy(loaders, 0, editorProperties, 0, loaders.length);
		return EditorForm.fromProperties(editorProperties);
	}
}
