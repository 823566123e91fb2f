/*
 * Handles commands on a dialer screen: the call command dials the text field's number through the
 * application controller, the clear command deletes the field's last character, and any other
 * command goes to the owning UiController.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

class DialerCommandListener implements CommandListener {
    private final Command callCommand;
    private final TextField numberField;
    private final Command clearCommand;
    private final UiController owner;

    DialerCommandListener(UiController owner, Command callCommand, TextField numberField, Command clearCommand) {
        this.owner = owner;
        this.callCommand = callCommand;
        this.numberField = numberField;
        this.clearCommand = clearCommand;
    }

    public void commandAction(Command command, Displayable displayable) {
        // Runs for every command, before the command is told apart.
        UiController.peekLightManager(owner).scheduleCheck();
        if (command == callCommand) {
            String number = numberField.getString();
            // An empty field dials nothing.
            if (number.length() > 0) {
                AppController.getInstance().dial(number);
            }
        } else if (command == clearCommand) {
            String current = numberField.getString();
            // An empty field is left alone; otherwise "123" becomes "12".
            if (current.length() > 0) {
                numberField.setString(current.substring(0, current.length() - 1));
            }
        } else {
            // Keeps the owner's normal handling for commands this listener does not handle itself.
            this.owner.commandAction(command, displayable);
        }
    }
}
