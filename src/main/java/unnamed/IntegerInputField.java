package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * An item for an integer value.
 */
public class IntegerInputField extends FormItem {

	/** The integer value shown in this field. */
	protected int value;

	/** The text field. */
	protected TextField textField;
	
	/**
	 * At most 9 characters. Any 9-digit numeral, such as 999999999, is below Integer.MAX_VALUE, so
	 * digits alone cannot overflow parseInt.
	 */
	private int maxLength;
	
	/**
	 * Creates a new integer text field with the specified
	 * label and value.
	 * 
	 * @param labelMessage the message ID of the field label
	 * @param value the field value
	 */
	public IntegerInputField(int labelMessage, int value) {
		this(Messages.get(labelMessage), value);
	}
	
	/**
	 * Creates a new integer text field with the specified
	 * label and value.
	 * 
	 * @param label the field label
	 * @param value the field value
	 */
	public IntegerInputField(String label, int value) {
		super(label);
		this.value = value;
		this.maxLength = 9;
	}
	
	// overrides
	
	void activate() {
		// textField exists only after createItem has run.
		String str = textField.getString().trim();
		try {
			// Empty or unparsable text becomes 0 rather than keeping the previous value.
			value = "".equals(str) ? 0 : Integer.parseInt(str);
		} catch (NumberFormatException ex) {
			value = 0;
		}
	}
	
	protected Item createItem() {
		textField = new TextField(label, Integer.toString(value), maxLength, TextField.NUMERIC);
		return textField;
	}
	
	/**
	 * Returns the current value of this text field.
	 */
	public int getValue() {
		return value;
	}
	
	/**
	 * Stores the value under the field name, if it has one.
	 */
	public void commit() {
		if (name != null) {
			data.put(name, value);
		}
	}

}
