/*
 * Holds a list entry, its index and a command together in final fields.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class OptionCommand {

	public final int index;

	public final ListEntry option;

	public final Command command;

	public OptionCommand(int index, ListEntry option, Command command) {
		this.index = index;
		this.option = option;
		this.command = command;
	}

}
