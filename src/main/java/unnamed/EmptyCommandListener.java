/*
 * Command listener whose commandAction does nothing, so no command on a screen it is attached to
 * has any effect.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

class EmptyCommandListener implements CommandListener {

    private final AppController owner;

    EmptyCommandListener(AppController owner) {
        this.owner = owner;
    }

    public void commandAction(Command c, Displayable d) {
        // empty command action
    }
}
