/*
 * Item command listener that either shows a help alert or deletes the last character of a text
 * field. The help text is looked up in helpTexts by the item the command came from, while
 * backspace edits the item given to the constructor, which must be a TextField.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

class HelpAndBackspaceListener implements ItemCommandListener {
    private final Command helpCommand;
    private final Hashtable helpTexts;
    private final Command backspaceCommand;
    private final Item item;
    private final UiController owner;

    HelpAndBackspaceListener(UiController owner, Command helpCommand, Hashtable helpTexts, Command backspaceCommand, Item item) {
        this.owner = owner;
        this.helpCommand = helpCommand;
        this.helpTexts = helpTexts;
        this.backspaceCommand = backspaceCommand;
        this.item = item;
    }

    public void commandAction(Command command, Item item) {
        if (command == helpCommand) {
            // An item with no entry in the table yields a null body text.
            String help = (String) helpTexts.get(item);
            Alert helpBox = new Alert(item.getLabel(), help, null, AlertType.INFO);
            // -2 is Alert.FOREVER, so the alert stays until it is dismissed.
            helpBox.setTimeout(-2);
            owner.getScreenHost().showAlert(helpBox, (byte) 0x7F);
        } else if (command == backspaceCommand) {
            TextField tf = (TextField) this.item;
            String current = tf.getString();
            // An empty field is left alone; otherwise "abc" becomes "ab".
            if (current.length() > 0) {
                tf.setString(current.substring(0, current.length() - 1));
            }
        }
    }

}
