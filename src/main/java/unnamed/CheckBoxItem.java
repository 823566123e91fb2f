/*
 * Form item that shows a single-option multiple-choice ChoiceGroup as a checkbox and keeps its
 * checked flag. createItem builds the group from the current flag. activate reads the selection
 * back. commit and storeTo push the flag into the data map or a SettingsStore.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;

public class CheckBoxItem extends FormItem {

    private final String optionLabel;

    private boolean checked;

    private ChoiceGroup choiceGroup;

    public CheckBoxItem(int labelId, int optionLabelId, boolean checked) {
        this(Messages.get(labelId), Messages.get(optionLabelId), checked);
    }

    public CheckBoxItem(String label, String optionLabel, boolean checked) {
        super(label);
        this.optionLabel = optionLabel;
        this.checked = checked;
    }

    public CheckBoxItem(int optionLabelId, boolean checked) {
        this(Messages.get(optionLabelId), checked);
    }

    public CheckBoxItem(String optionLabel, boolean checked) {
        this("", optionLabel, checked);
    }

    void activate() {
        // createItem must run first, since only it assigns choiceGroup; index 0 is the only option
        // appended.
        checked = choiceGroup.isSelected(0);
    }

    protected Item createItem() {
        choiceGroup = new ChoiceGroup(label, ChoiceGroup.MULTIPLE);
        choiceGroup.append(optionLabel, null);
        // The group is built fresh on each createItem, so it always starts from the last value
        // read by activate or the constructor.
        choiceGroup.setSelectedIndex(0, checked);
        return choiceGroup;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getOptionLabel() {
        return optionLabel;
    }

    public final void storeTo(SettingsStore registry, String key) {
        // An inactive item leaves whatever the store already holds under the key.
        if (isActive()) {
            registry.setBoolean(key, isChecked());
        }
    }

    public void commit() {
        if (name != null) {
            data.put(name, checked);
        }
    }
}
