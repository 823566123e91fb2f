/*
 * Builds form items for an EditorForm's editors and gathers their current values. Each editor's
 * key is the form id, a dot and its value id. A value held in the AppSettings preference store for
 * that key wins over the editor's default. createItems filters editors by metadata bits, sends
 * date and time editors to createDateItems and all others to createItem, and bindProperty ties
 * each item to its key in the store. loadValues copies current values into a caller's bag, and for
 * date and time editors it also records a formatted timestamp.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class FormItemFactory
{
	private final AppSettings settings;
	/**
	 * Suffixes for the separate time and date keys of a combined editor; key "f.start" becomes
	 * "f.start.t" and "f.start.d".
	 */
	private final String timeSuffix = ".t";
	private final String dateSuffix = ".d";

	public FormItemFactory(AppSettings settings)
	{
		this.settings=settings;
	}

	public FormItem[] createDateItems(PropertyValue pv, String formPrefix, String formattedTimestamp)
	{
		// Invalid editors give null, which createItems skips.
		if (!pv.isValid()) return null;
		FormItem property = null;
		String key=new StringBuffer(formPrefix).append('.').append(pv.getValueId()).toString();
		short propertyType = pv.getType();

		PropertyBag userValues = settings.getPreferenceStore();
		long value;
		// A supplied formatted timestamp wins over both the stored value and the default.
		if(formattedTimestamp != null) value=DateFormatter.parseDateTime(formattedTimestamp);
		else
		{
			value = pv.getDateAsLong();
			// A default of -1 stays -1 even when the store holds a value; any other default is
			// replaced by the stored Long when the key exists.
			if(value!=-1L) value=userValues.containsKey(key)?userValues.getLong(key).longValue():value;
		}
		// Type 2 returns a label followed by one or two date items. Every other type is treated as
		// a time editor and gets one TimeField that carries its own label.
		if(propertyType==2)
		{
			StringFormItem label = new StringFormItem(pv.getLabel());
			// Date type 3 splits into a mode 2 item and a mode 1 item. Both start from the same
			// value and are bound to the suffixed keys that loadValues reads back.
			if(pv.getDateType() == 3)
			{
				Date d = new Date(value);
				FormItem timeP =  new DateSettingItem("", value, 2);
				bindProperty(pv, timeP, new StringBuffer().append(key).append(timeSuffix).toString());

				FormItem dateP =  new DateSettingItem("", value, 1);
				bindProperty(pv, dateP, new StringBuffer().append(key).append(dateSuffix).toString());
				return new FormItem[]{label,timeP,dateP};
			} else
			{
				property = new DateSettingItem("", value, pv.getDateType());
				bindProperty(pv, property, key);
				return new FormItem[]{label,property};
			}
		}
		else // 3
		{
			property = new TimeField(pv.getLabel(), value);
			bindProperty(pv, property, key);
			return new FormItem[]{property};
		}
	}

	private void bindProperty(PropertyValue pv, FormItem property, String key)
	{
		// Null items are skipped entirely. A null key skips only the binding, and help text is
		// still set.
		if(property == null) return;
		if(key != null)
		{
			property.bind(key, settings.getPreferenceStore());
		}
		if(pv.hasHelp())
		{
			property.setHelpText(pv.getHelp());
		}
	}

	public FormItem createItem(PropertyValue pv, String formPrefix)
	{
		if (!pv.isValid()) return null;
		FormItem property = null;
		String key=new StringBuffer(formPrefix).append('.').append(pv.getValueId()).toString();
		short propertyType = pv.getType();
		PropertyBag userValues = settings.getPreferenceStore();
		// Types missing from this switch (2, 3, 10) leave property null, so null is returned. Type
		// 8 is a bare label with no stored value.
		switch (propertyType)
		{
			case 0:
				boolean value = userValues.containsKey(key)?userValues.getBoolean(key).booleanValue():pv.getBooleanValue();
				property = new CheckBoxItem(pv.getLabel(), pv.getBooleanLabel(), value);
				break;
			case 1:
				int ivalue = userValues.containsKey(key)?userValues.getInteger(key).intValue():pv.getIntegerValue();
				property = new VolumeSetting(pv.getLabel(), ivalue, pv.getMaxValue());
				break;
			case 4:
				ivalue = userValues.containsKey(key)?userValues.getInteger(key).intValue():pv.getIntegerValue();
				property = new IntegerInputField(pv.getLabel(), ivalue);
				break;
			case 5:
				ivalue = userValues.containsKey(key)?userValues.getInteger(key).intValue():pv.getIntegerValue();
				property = new BoundedIntegerField(pv.getLabel(), ivalue, pv.getMaxValue());
				break;
			case 6:
				// A stored boolean array replaces the default flags as a whole.
				boolean[] flags = userValues.containsKey(key)?userValues.getBooleanArray(key):pv.getSelectedFlags();
				property = new MultiChoiceItem(pv.getLabel(), pv.getOptions(), flags);
				break;
			case 7:
				ivalue = userValues.containsKey(key)?userValues.getInteger(key).intValue():pv.getSelectedIndex();
				property = new ChoiceSetting(pv.getLabel(), pv.getOptions(), ivalue);
				break;
			case 8:
				property = new StringFormItem(pv.getLabel());
				break;
			case 9:
				String svalue = userValues.containsKey(key)?userValues.getString(key):pv.getStringValue();
				property = new TextFieldItem(pv.getLabel(), svalue, pv.getMaxValue(), pv.getStringConstraint());
				break;
		}
		bindProperty(pv, property, key);
		return property;
	}

	/**
	 * Fills userInput with one entry per editor under its key. Missing store entries fall back to
	 * defaults through null checks. Types 8 and 10 add nothing.
	 */
	public void loadValues(EditorForm editorForm, PropertyBag userInput, PropertyBag timestamps)
	{
		PropertyBag userValues = settings.getPreferenceStore();
		PropertyValue[] pvs = editorForm.getEditors();
		for(int i=0; i<pvs.length; i++)
		{
			PropertyValue pv = pvs[i];
			String key=new StringBuffer(editorForm.getFormId()).append('.').append(pv.getValueId()).toString();
			switch(pv.getType())
			{
				case 0:
					Boolean value = userValues.getBoolean(key);
					userInput.put(key, value==null?pv.getBooleanValue():value.booleanValue());
					break;
				case 1:
				case 4:
				case 5:
					Integer ivalue = userValues.getInteger(key);
					userInput.put(key, ivalue==null?pv.getIntegerValue():ivalue.intValue());
					break;
				case 2:
				case 3:
					String formattedTimestamp;
					if(pv.getType()==2 && pv.getDateType()==3)
					{
						Long timePart = userValues.getLong(new StringBuffer().append(key).append(timeSuffix).toString());
						Long datePart = userValues.getLong(new StringBuffer().append(key).append(dateSuffix).toString());
						// If either part is missing, or both are -1, the command handler's local
						// time estimate is used. If only one part is -1, the other part is
						// formatted on its own.
						if(timePart ==null || datePart == null || (timePart.longValue() == -1L && datePart.longValue() == -1L))
						{
							formattedTimestamp= DateFormatter.formatTimestamp(AppController.getInstance().getCommandHandler().getLocalTimeEstimate());
						} else if(timePart.longValue() == -1L)
						{
							formattedTimestamp= DateFormatter.formatTimestamp(datePart.longValue());
						} else if(datePart.longValue() == -1L)
						{
							formattedTimestamp= DateFormatter.formatTimestamp(timePart.longValue());
						} else
						{
							// The hours and minutes come from the time part and the day from the
							// date part. MONTH is zero-based, hence +1. For a time part at 14:30
							// and a date part on 3 March, the call is formatDateTime(year, 3, 3,
							// 14, 30).
							Calendar cal = Calendar.getInstance();

							// get hours and minutes
							cal.setTime(new Date(timePart.longValue()));
							int miniutes = cal.get(Calendar.MINUTE);
							int hours = cal.get(Calendar.HOUR_OF_DAY);

							// get date parts
							cal.setTime(new Date(datePart.longValue()));
							int year = cal.get(Calendar.YEAR);
							int month = cal.get(Calendar.MONTH) +1;
							int day = cal.get(Calendar.DAY_OF_MONTH);
							formattedTimestamp = DateFormatter.formatDateTime(year, month, day, hours, miniutes);
						}
					} else
					{
						formattedTimestamp= DateFormatter.formatTimestamp(userValues.containsKey(key)?userValues.getLong(key).longValue():AppController.getInstance().getCommandHandler().getLocalTimeEstimate());
					}
					// Only the plain key is removed from the store; the .t and .d keys of a
					// combined editor stay.
					userValues.remove(key);
					userInput.put(key, formattedTimestamp);
					timestamps.put(key, formattedTimestamp);
					break;
				case 6:
					boolean[] bvalues = userValues.getBooleanArray(key);
					userInput.put(key, bvalues==null?pv.getSelectedFlags():bvalues);
					break;
				case 7:
					ivalue = userValues.getInteger(key);
					userInput.put(key, ivalue==null?pv.getSelectedIndex():ivalue.intValue());
					break;
				case 9:
					String svalue = userValues.getString(key);
					userInput.put(key, svalue==null?pv.getStringValue():svalue);
					break;
			}
		}
	}

	/**
	 * The boolean parameter settings shadows the field only inside this method; createItem and
	 * createDateItems still read the field.
	 */
	public PropertyList createItems(EditorForm editorForm, boolean settings, boolean timeEditors, PropertyBag timestamps, long metadata)
	{
		PropertyValue[] pvs = editorForm.getEditors();
		Vector pVector=new Vector();
		PropertyValue pv;
		for(int i=0; i<pvs.length; i++)
		{
			pv = pvs[i];
			// An editor is skipped when its metadata shares any bit with the mask. For example,
			// mask 0x4 skips an editor with 0x6, and mask 0 skips none.
			if((pv.getMetadataValue()&metadata)!=0L) continue;
			boolean timeProperty = pv.isTimeProperty();
			// Time editors are built only when timeEditors is set, and the rest only when settings
			// is set, so with both false the list is empty.
			if(timeEditors && timeProperty)
			{
				// With null timestamps, null is passed, and createDateItems falls back to the
				// stored value or the default.
				FormItem[] p2 = createDateItems(pv, editorForm.getFormId(), timestamps!=null?timestamps.getString(new StringBuffer().append(editorForm.getFormId()).append('.').append(pv.getValueId()).toString()):null);
				for(int j=0; p2!=null && j<p2.length; j++)
				{
					pVector.addElement(p2[j]);
				}
			} else if(settings && !timeProperty)
			{
				FormItem p=createItem(pv, editorForm.getFormId());
				if(p!=null) pVector.addElement(p);
			}
		}
		FormItem[] propertiesArray=new FormItem[pVector.size()];
		pVector.copyInto(propertiesArray);
		return new PropertyList(propertiesArray);
	}
}
