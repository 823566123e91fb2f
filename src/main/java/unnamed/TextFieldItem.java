/*
 * Form item wrapping a MIDP TextField that keeps its text in value. createItem builds the field
 * from the label, value, length limit and constraints. activate copies the field's text back and
 * passes it to the change listener, which is how ContactPicker receives filter text. commit puts
 * the value into the data map under the item's name.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class TextFieldItem extends FormItem {

    private final int maxLength;

    private String value;

    private TextField textField;

    private int constraints;

    public TextFieldItem(int labelId, String value, int maxLength, int constraints) {
        this(Messages.get(labelId), value, maxLength, constraints);
    }

    public TextFieldItem(int labelId, String value, int maxLength) {
        this(Messages.get(labelId), value, maxLength);
    }

    public TextFieldItem(String label, String value, int maxLength) {
        this(label, value, maxLength, 0);
    }

    public TextFieldItem(String label, String value, int maxLength, int constraints) {
        super(label);
        // Initial text longer than maxLength is cut, e.g. "abcdef" with 4 becomes "abcd"; null is
        // kept as null.
        if (value != null && value.length() > maxLength) {
            this.value = value.substring(0, maxLength);
        } else {
            this.value = value;
        }
        this.maxLength = maxLength;
        this.constraints = constraints;
    }

    protected Item createItem() {
        return textField =
                new TextField(label, value, maxLength, constraints);
    }

    void activate() {
        // createItem must run first, since only it assigns textField; the listener is optional.
        value = textField.getString();
        ValueSetter listener = changeListener;
        if (listener != null) {
            listener.setStringValue(value);
        }
    }

    public void setConstraints(int constraints) {
        // Takes effect only on the next createItem; an existing TextField keeps the constraints it
        // was built with.
        this.constraints = constraints;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // The field is set before value, so if TextField rejects the text with an exception, value
        // keeps its old content.
        textField.setString(value);
        this.value = value;
    }

    public void commit() {
        if (name != null) {
            data.put(name, value);
        }
    }
}
