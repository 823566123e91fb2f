package unnamed;

import java.util.Date;

/**
 * The container for a editor's parameters.
 */
public class PropertyValue {
	private final PropertyBag properties;

	/**
	 * Wraps the bag as given; getProperties returns that same bag, so edits through either are
	 * shared.
	 */
	public PropertyValue(PropertyBag properties) {
		this.properties=properties;
	}

	public PropertyBag getProperties() {
		return properties;
	}

	/**
	 * Returns the type of property.
	 */
	public short getType()
	{
		// The property type is stored under "id"; the property's identifier is "value.id".
		return properties.getShort("id");
	}

	/**
	 * @return The initial value of a boolean property.
	 */
	public boolean getBooleanValue() {return properties.getBoolean("boolean.value");}

	/**
	 * @return The initial value of an bounded integer property.
	 */
	public int getIntegerValue() { return properties.getInteger("integer.value"); }

	/**
	 * @return The upper bound of an bounded integer property.
	 */
	public int getMaxValue() {return properties.getInteger("max.value");}

	/**
	 * @return The initial value of a floating point property.
	 */
	public float getFloatValue() {return properties.getFloat("float.value");}

	/**
	 * @return The type of the date editor.
	 */
	public int getDateType() { return properties.getInteger("date.type"); }

	/**
	 * @return The initial value of a DateTime property.
	 */
	public Date getDate() {return new Date(properties.getLong("date.as.long").longValue());}

	/**
	 * @return The initial value of a DateTime property.
	 */
	public long getDateAsLong() {return properties.getLong("date.as.long");}

	/**
	 * @return The list of options of a multiple or single choice property.
	 */
	public String[] getOptions(){ return properties.getStringArray("options.array"); }

	/**
	 * @return The initial state of the options of a multiple choice property.
	 */
	public boolean[] getSelectedFlags() {return properties.getBooleanArray("selected.flags"); }

	/**
	 * @return The index of the default selected item of a single choice property.
	 */
	public int getSelectedIndex() {return properties.getInteger("selected.index"); }

	/**
	 * @return The initial value of a string property.
	 */
	public String getStringValue() {return properties.getString("string.value"); }

	/**
	 * @return The constraint to use on the editing text field of a string property.
	 */
	public int getStringConstraint() {return properties.getInteger("string.constraint"); }

	/**
	 * @return The label attached with the property editor (as seen in the form).
	 */
	public String getLabel() {return properties.containsKey("label")?properties.getString("label"):"";}

	/**
	 * @return The text to attach to a boolean flag.
	 */
	public String getBooleanLabel() {return properties.containsKey("boolean.label")?properties.getString("boolean.label"):"";}

	/**
	 * @return The help text attached to the property editor.
	 */
	public String getHelp() {return properties.getString("help");}

	/**
	 * @return The identifier code of this property.
	 */
	public String getValueId() {return properties.getString("value.id"); }

	/**
	 * @return <code>true</code> if this property has a valid structure defining it.
	 */
	public boolean isValid() {
		if(!properties.containsKey("id")) return false;

		switch(getType()) {
			case 0:
				return properties.containsKey("boolean.value")
						&& properties.containsKey("boolean.label");
			case 1:
				return properties.containsKey("integer.value")
						&& properties.containsKey("max.value");
			case 2:
				return properties.containsKey("date.as.long")
						&& properties.containsKey("date.type");
			case 3:
				return properties.containsKey("date.as.long");
			case 4:
				return properties.containsKey("integer.value");
			case 5:
				return properties.containsKey("integer.value")
						&& properties.containsKey("max.value");
			case 6:
				return properties.containsKey("options.array")
						&& properties.containsKey("selected.flags");
			case 7:
				return properties.containsKey("options.array")
						&& properties.containsKey("selected.index");
			case 8:
				return properties.containsKey("label");
			case 9:
				return properties.containsKey("string.value")
						&& properties.containsKey("max.value")
						&& properties.containsKey("string.constraint");
			case 10:
				return properties.containsKey("float.value");
		}
		return false;
	}

	/**
	 * @return <code>true</code> if there is a help text attached to the corresponding editor.
	 */
	public boolean hasHelp() { return properties.containsKey("help"); }

	public String toString()
	{
		StringBuffer result = new StringBuffer();
		if(!isValid())
		{
			// An invalid property prints its type only when "id" is present.
			result.append("INVALID PROPERTY " + (properties.containsKey("id")?""+getType():""));
			return result.toString();
		}

		switch(getType())
		{
			case 0:
				result.append("boolean property: ")
						.append(getValueId()).append("; ")
						.append(getLabel()).append("; ")
						.append(getBooleanLabel()).append("; ")
						.append(getBooleanValue()).append("; ");
					break;
			case 1:
				result.append("bounded property: ")
					.append(getValueId()).append("; ")
					.append(getLabel()).append("; ")
					.append(getIntegerValue()).append("; ")
					.append(getMaxValue()).append("; ");
				break;
			case 2:
				result.append("date time property: ")
					.append(getValueId()).append("; ")
					.append(getLabel()).append("; ")
					.append(getDate()).append("; ")
					.append(getDateType()).append("; ");
				break;
			case 3:
				result.append("time property: ")
					.append(getValueId()).append("; ")
					.append(getLabel()).append("; ")
					.append(getDate()).append("; ");
				break;
			case 4:
				result.append("integer property: ")
					.append(getValueId()).append("; ")
					.append(getLabel()).append("; ")
					.append(getIntegerValue()).append("; ");
				break;
			case 5:
				result.append("bounded integer property: ")
					.append(getValueId()).append("; ")
					.append(getLabel()).append("; ")
					.append(getIntegerValue()).append("; ")
					.append(getMaxValue()).append("; ");
				break;
			case 6:
				result.append("multiple property: ")
					.append(getValueId()).append("; ");
				break;
			case 7:
				result.append("single property: ")
					.append(getValueId()).append("; ");
				break;
			case 8:
				result.append("label property: ")
					.append(getValueId()).append("; ")
					.append(getLabel());
				break;
			case 9:
				result.append("string property: ")
					.append(getValueId()).append("; ")
					.append(getLabel()).append("; ")
					.append(getStringValue())
					.append(getMaxValue()).append("; ")
					.append(getStringConstraint()).append("; ");
				break;
			case 10:
				result.append("float property: ")
					.append(getValueId()).append("; ")
					.append(getLabel()).append("; ")
					.append(getFloatValue()).append("; ");
				break;
		}
		// Help text is added after the type-specific part for every valid type.
		if(hasHelp()) {
			result.append(getHelp()).append("; ");
		}
		return result.toString();
	}

	/**
	 * @return <code>true</code> iff this property represents a DateTime value.
	 */
	public boolean isTimeProperty() {
		// Reads "id" without checking isValid. Types 2 and 3 are the ones FormItemFactory routes
		// to date editors.
		short type=properties.getShort("id");
		return type==3 || type==2;
	}

	public long getMetadataValue() {
		// A missing "metadata" counts as 0, which matches no mask bit, so createItems never skips
		// it.
		return properties.getLong("metadata")==null?0L:properties.getLong("metadata").longValue();
	}
}
