/*
 * Menu input handler over a fixed array of commands. commandAt turns an index into a command, and
 * onCommand forwards the chosen command with its touch flag to DialogFactory.runCommandStatic.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Event handler that maps command indices to a fixed array of commands.
 */
class IndexedCommandHandler extends MenuInputHandler {
	
	private final TouchDispatcher commandTarget;
	private final Command[] commands;
	private final DialogFactory owner;
	
	IndexedCommandHandler(DialogFactory owner,
	                      TouchDispatcher commandTarget,
	                      Command[] commands) {
		this.owner = owner;
		this.commandTarget = commandTarget;
		this.commands = commands;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void onCommand(Command cmd, boolean touchEvent) {
		DialogFactory.runCommandStatic(owner, commandTarget, cmd, touchEvent);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected Command commandAt(int commandIndex) {
		// An index outside 0..length-1 gives null instead of throwing. For a three-command array,
		// -1 and 3 both give null.
		return commandIndex >= 0 && commandIndex < commands.length ? commands[commandIndex] : null;
	}

}
