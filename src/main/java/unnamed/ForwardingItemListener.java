/*
 * Adapts item commands to screen commands: each command on an item goes to the owner's
 * commandAction, with the stored displayable in place of the item.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

class ForwardingItemListener implements ItemCommandListener {
    private final Displayable displayable;
    private final UiController owner;

    ForwardingItemListener(UiController owner, Displayable displayable) {
        this.owner = owner;
        this.displayable = displayable;
    }

    public void commandAction(Command command, Item item) {
        owner.commandAction(command, displayable);
    }

}
