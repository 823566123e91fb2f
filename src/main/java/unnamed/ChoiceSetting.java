package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;

/**
 * A single selection group in the settings menu.
 */
public class ChoiceSetting extends FormItem {

    /** The group containing this setting. */
    private ChoiceGroup choiceGroup;

    /** The options. */
    private String[] options;

    /** The currently selected index. */
    private int selectedIndex;

    /**
     * The constructor.
     *
     */
    public ChoiceSetting(final int labelId,
            final String[] options, final int index) {
        this(Messages.get(labelId), options, index);
    }
    /**
     * The constructor.
     *
     */
    public ChoiceSetting(final String label,
            final String[] options, final int index) {
        // The options are copied, so later changes to the caller's array do not affect this
        // setting. The index is stored unchecked; createItem and getSelectedOption both tolerate
        // an out-of-range value.
        super(label);
        int size = options.length;
        selectedIndex = index;
        this.options = new String[size];
        System.arraycopy(options, 0, this.options, 0, size);
    }

    /**
     * Take over the selected index from the group and pass
     * the index and the option to the change listener.
     *
     */
    void activate() {
        // choiceGroup is assigned only in createItem, so this must run after the item has been
        // created.
        selectedIndex = choiceGroup.getSelectedIndex();

        ValueSetter setter = changeListener;
        if (setter != null) {
            setter.setIntValue(selectedIndex);
            setter.setStringValue(getSelectedOption());
        }
    }

    /**
     * Create an item based on this component.
     *
     */
    protected Item createItem() {
        int size = options.length;
        this.choiceGroup = new ChoiceGroup(super.label, Choice.EXCLUSIVE);
        for (int i = 0; i < size; i++) {
            choiceGroup.append(options[i], null);
        }

        // Ensure that the initial state of the dialog corresponds
        // with the value
        if ((0 <= selectedIndex) && (selectedIndex < size)) {
            choiceGroup.setSelectedIndex(selectedIndex, true);
        }
        choiceGroup.setFitPolicy(Choice.TEXT_WRAP_ON);

        return choiceGroup;
    }

    /**
     * Return the currently selected option.
     *
     * @return the selected option
     */
    public String getSelectedOption() {
        // Returns null for an index outside the options, e.g. -1.
        return (0 <= selectedIndex) && (selectedIndex < options.length) ?
               options[selectedIndex] : null;
    }

    /**
     * Return the currently selected index.
     *
     * @return the selected index
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Set the choices of this component.
     *
     */
    public void setOptions(final String[] options) {
        // Only the stored copy changes. The shown group is not updated, and selectedIndex is not
        // adjusted to the new length.
        int size = options.length;
        this.options = new String[size];
        System.arraycopy(options, 0, this.options, 0, size);
    }

    /**
     * Set the choices of this component and show them in the group.
     *
     */
    public void replaceOptions(final String[] options) {
        setOptions(options);
        // Needs the group from createItem. The group is cleared and refilled from the new options.
        choiceGroup.deleteAll();
        for (int i = 0; i < options.length; i++) {
            choiceGroup.append(options[i], null);
        }
    }

    public void commit() {
        // Nothing is stored for a setting without a name.
        if (name != null) {
            data.put(name, selectedIndex);
        }
    }
}
