/*
 * Builds a native list dialog from an array of entries and the select, cancel and extra commands.
 */
package unnamed;

import javax.microedition.lcdui.Command;

class OptionListDialog extends CommandDialog {
    private final DialogFactory factory;

    public OptionListDialog(DialogFactory factory, String title, ListEntry[] options,
                            Command selectCommand, Command cancelCommand, Command[] additional,
                            boolean quickSelect, UiFactory nativeUIFactory) {
        super(factory, cancelCommand);
        this.factory = factory;

        // Copies the entries into the list model in array order, so list positions match the
        // indices of the options array.
        OptionList model = new OptionList();
        for(int i = 0; i<options.length;i++)
        	model.add(options[i]);

        // The native factory builds the shown screen; quickSelect is passed through unchanged.
        displayable = nativeUIFactory.createListScreen(title, selectCommand,
        		cancelCommand, additional, model, quickSelect);
    }

    protected byte getKey() {
        return 0;
    }
}
