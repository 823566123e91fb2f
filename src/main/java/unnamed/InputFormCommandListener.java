/*
 * Command listener for a text-input form: after the base handling, the OK command copies the text
 * box content into the owning field, and any command then closes the box and clears the owner's
 * textBox reference.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

class InputFormCommandListener extends PopupScreen {
    private final InputTextField owner;

    InputFormCommandListener(InputTextField owner, Displayable form, byte priority) {
        super(form, priority);
        this.owner = owner;
    }

    public void commandAction(Command c, Displayable form) {
        super.commandAction(c, form);

        if (c == InputTextField.getUi(owner).okCommand) {
            owner.setText(owner.textBox.getString());
        }

        owner.closeTextBox();

        owner.textBox = null;
    }
}
