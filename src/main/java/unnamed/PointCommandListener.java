/*
 * Popup screen that, after the superclass handles a command, turns the OK, cancel or extra command
 * into an ActionPoint marker of code 0, 1 or 2; only codes 1 and 2 carry the stored map point.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Command listener that reports which of its commands was chosen as an
 * {@link ActionPoint} marker, together with the point it concerns.
 *
 */
class PointCommandListener extends PopupScreen {
    private final MonapiHandler owner;

    private final Command okCommand;

    private final Command cancelCommand;

    private final MapPoint point;

    private final Command extraCommand;

    PointCommandListener(MonapiHandler owner, Displayable displayable, byte action, Command ok, Command cancel, MapPoint point, Command extra)
    {
        super(displayable, action);
        this.owner = owner;
        okCommand = ok;
        cancelCommand = cancel;
        this.point = point;
        this.extraCommand = extra;
    }

    /**
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public void commandAction(Command command, Displayable displayable) {
        super.commandAction(command, displayable);
        // Commands are matched by reference against the ones passed in; any other command sets no
        // marker.
        if (command == okCommand)
            setMarker(new ActionPoint(0, null));
        else if (command == cancelCommand)
            setMarker(new ActionPoint(1, point));
        else if (command == extraCommand)
            setMarker(new ActionPoint(2, point));
    }
}
