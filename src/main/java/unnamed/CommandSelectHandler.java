/*
 * Runs a menu command after first switching off an optional source control. When a command is
 * invoked, the handler deactivates the source control if there is one, then passes the owner, the
 * target dispatcher, the command and the touch flag to DialogFactory.runCommandStatic.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Command handler that deactivates the source display before running a command.
 */
class CommandSelectHandler extends MenuEventHandler {

	private final Control sourceDisplay;
	private final TouchDispatcher commandTarget;
	private final DialogFactory owner;

	CommandSelectHandler(DialogFactory owner,
	                     Control sourceDisplay,
	                     TouchDispatcher commandTarget) {
		this.owner = owner;
		this.sourceDisplay = sourceDisplay;
		this.commandTarget = commandTarget;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void invokeCommand(Command cmd, boolean touchEvent) {
		// The source control may be null; in that case the command runs with no deactivation.
		if (sourceDisplay != null) {
			sourceDisplay.setActive(false);
		}
		DialogFactory.runCommandStatic(owner, commandTarget, cmd, touchEvent);
	}
	
}
