package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;

public class MultiChoiceItem extends FormItem {
    private final String[] options;
    private final boolean[] selected;
    private ChoiceGroup choiceGroup;

    public MultiChoiceItem(String label, String[] options, boolean[] flags) {
        super(label);

        final int size = options.length;

        this.options = new String[size];
        selected = new boolean[size];

        System.arraycopy(flags, 0, selected, 0, size);
        System.arraycopy(options, 0, this.options, 0, size);
    }

    void activate() {
        choiceGroup.getSelectedFlags(selected);
    }

    protected Item createItem() {
        final int size = options.length;

        choiceGroup = new ChoiceGroup(label, 2);

        for (int i = 0; i < size; i++) {
            choiceGroup.append(options[i], null);
        }

        choiceGroup.setSelectedFlags(selected);

        return choiceGroup;
    }

    public boolean[] getSelected() {
        final boolean[] result = new boolean[selected.length];

        System.arraycopy(selected, 0, result, 0, result.length);

        return result;
    }

    public void commit() {
        if (name != null) {
            data.put(name, selected);
        }
    }
}
