/*
 * Turns LCDUI Commands into list items. Each command becomes an ImageState carrying its label, a
 * ValuedCommand also supplies its icon, and the item is then appended through the inherited
 * addItem.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class MenuCommandAdapter extends ItemList {

    public void addCommandItem(final Command command) {
        final ImageState item;
        if (command instanceof ValuedCommand) {
            final ValuedCommand valuedCommand = (ValuedCommand) command;
            item = new ImageState();
            item.setText(((Command) valuedCommand).getLabel());
            item.setImage(valuedCommand.getIcon());
        } else {
            item = new ImageState();
            item.setText(command.getLabel());
        }
        addItem(item);
    }
}
