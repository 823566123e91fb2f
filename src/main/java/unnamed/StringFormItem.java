package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class StringFormItem extends FormItem {
    private String text;

    public StringFormItem(int labelId) {
        this(Messages.get(labelId));
    }

    public StringFormItem(String label) {
        super(label);
    }

    protected Item createItem() {
        return new StringItem(text != null ? label : null, text != null ? text : label);
    }

    public void setText(String text) {
        if (text != null) {
            this.text = text;
        }
    }

    void activate() {
    }

    public void commit() {
    }
}
