/*
 * Runnable that delivers a stored command later: when run, it asks the screen for its current
 * displayable and passes the command to the listener's commandAction, skipping delivery when no
 * displayable exists.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

class CommandRunnable implements Runnable {
    private final Screen screen;
    private final Command command;
    private final AlertDispatcher listener;

    CommandRunnable(AlertDispatcher listener, Screen screen, Command command) {
        this.listener = listener;
        this.screen = screen;
        this.command = command;
    }

    public void run() {
        Displayable d = screen.getDisplayable();
        if (d != null) listener.commandAction(command, d);
    }
}
