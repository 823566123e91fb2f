/*
 * A numeric form field that shows a float in a decimal TextField and keeps a parsed copy of it.
 * activate reads the text back into value, and commit then writes that value into data under name,
 * but only when a name is set.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class FloatField extends FormItem {

	protected float value;
	private final int maxDigits;
	private final int decimals;
	protected TextField textField;
	private boolean invalid;
	private String lastText;

	public FloatField(
			final int labelId, 
			final float value, 
			final int decimals) {
		this(Messages.get(labelId), value, decimals);
	}

	public FloatField(
			final String label, 
			final float value, 
			final int decimals) {
		this(label, value, 15, decimals);
	}

	public FloatField(
			final String label, 
			final float value, 
			final int maxDigits,
			final int decimals) {
		super(label);
		this.value = value;
		this.maxDigits = maxDigits;
		this.decimals = decimals;
	}

	@Override
	public void commit() {
		if (name != null) {
			data.put(name, value);
		}
	}

	@Override
	protected Item createItem() {
		textField = new TextField(label, 
				Utils.formatFloat(value, decimals), 
				maxDigits, 
				TextField.DECIMAL);

		return textField;
	}

	/**
	 * Empty text counts as 0; text that fails to parse sets invalid, leaves value unchanged and
	 * puts back the last text that did parse.
	 */
	@Override
	void activate() {
		String s = null;
		try {
			s = this.textField.getString();
			if (!"".equals(s)) {
				value = Float.parseFloat(s);
			} else {
				value = 0;
			}
			// Remembered so that a later bad entry can be rolled back to this text.
			lastText = s;
			if (invalid) {
				invalid = false;
			}
		} catch (final NumberFormatException e) {
			invalid = true;
			textField.setString(lastText);
		}
	}

	public float getValue() {
		return value;
	}

	public boolean isInvalid() {
		return invalid;
	}

}
