package unnamed;

import javax.microedition.lcdui.Command;

public class MenuCommandAdapter extends ItemList {

    public void addCommandItem(final Command command) {
        final ImageState item;
        if (command instanceof ValuedCommand) {
            final ValuedCommand valuedCommand = (ValuedCommand) command;
            item = new ImageState();
            item.setLabel(((Command) valuedCommand).getLabel());
            item.setIcon(valuedCommand.getIcon());
        } else {
            item = new ImageState();
            item.setLabel(command.getLabel());
        }
        addItem(item);
    }
}
