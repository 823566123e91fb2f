/*
 * Key handler bound to one command chosen at construction. Each isSelectable call runs that
 * command through DialogFactory.runCommandStatic as a non-touch event and returns that call's
 * result.
 */
package unnamed;

import javax.microedition.lcdui.Command;

class FixedCommandKeyHandler extends NullInputHandler {

	private final TouchDispatcher commandTarget;
	private final Command command;
	private final DialogFactory owner;

	FixedCommandKeyHandler( DialogFactory owner,
	                        TouchDispatcher commandTarget,
	                        Command commandAtKeyPos ) {
		this.owner = owner;
		this.commandTarget = commandTarget;
		this.command = commandAtKeyPos;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isSelectable( Widget forItem, int keyCode ) {
		// The item and key code are ignored, so every call executes the same command, whatever key
		// was pressed.
		return DialogFactory.runCommandStatic( owner, commandTarget, command, false );
	}

}
