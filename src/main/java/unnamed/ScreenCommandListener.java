/*
 * Popup whose command handler runs the inherited handling, installs a `NoOpControlMarker` when the
 * yes command was chosen, and then turns off notifications on the inbox's store for any command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

class ScreenCommandListener extends PopupScreen {
	private final UiController appUi;
	private final MessageInbox owner;
	
	ScreenCommandListener(MessageInbox owner, 
			Displayable displayable, byte priority, UiController appUi) {
		super(displayable, priority);
		this.owner = owner;
		this.appUi = appUi;
	}

	public void commandAction(Command command, Displayable displayable)
	{
		super.commandAction(command, displayable);
		if(command == appUi.yesCommand)
			setMarker(new NoOpControlMarker());
		MessageInbox.getStore(owner).setNotifyEnabled(false);
	}
}
