package unnamed;

/**
 * Integer field that rejects values above maxValue by putting back the last accepted value. It
 * only checks an upper bound, so negative numbers are accepted.
 */
public class BoundedIntegerField extends IntegerInputField {

	private final int maxValue;
	private int lastValid;
	
	/**
	 * Creates a new integer text field with the specified
	 * label and value.
	 * 
	 * @param labelMessage the message ID of the field label
	 * @param value the field value
	 * @param maxValue max value
	 */
	public BoundedIntegerField(int labelMessage, int value, int maxValue) {
		super(labelMessage, value);
		this.lastValid = value;
		this.maxValue = maxValue;
	}
	
	/**
	 * Creates a new integer text field with the specified
	 * label and value.
	 * 
	 * @param label the field label
	 * @param value the field value
	 * @param maxValue max value
	 */
	public BoundedIntegerField(String label, int value, int maxValue) {
		super(label, value);
		this.lastValid = value;
		this.maxValue = maxValue;
	}
	
	// overrides
	
	void activate() {
		String str = textField.getString().trim();
		if (str.length() == 0) {
			// Empty text is accepted as 0 without comparing it to maxValue, and 0 becomes the
			// value to fall back to.
			value = lastValid = 0;
		} else {
			try {
				value = Integer.parseInt(str);
				if (value > maxValue) {
					// Both value and the visible text go back to lastValid, so the field never
					// keeps showing a rejected number.
					restoreText();
				} else {
					lastValid = value;
				}
			} catch (NumberFormatException e) {
				restoreText();
			}
		}
	}
	
	// private helpers
	
	private void restoreText() {
		value = lastValid;
		textField.setString(Integer.toString(value));
	}
}
