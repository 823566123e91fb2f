/*
 * Command carrying an icon number, a category number and an arbitrary value.
 * AbstractPointCommands.refresh picks its action by category and casts the value to match.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class ValuedCommand extends Command {

	private final int icon;

	private final Object value;

	private final int category;

	public ValuedCommand(String label, int commandType, int priority, int icon, int category,
			Object value) {
		super(label, commandType, priority);
		this.icon = icon;
		this.value = value;
		this.category = category;
	}

	public int getIcon() {
		return icon;
	}

	public int getCategory() {
		return category;
	}

	public Object getValue() {
		return value;
	}

}
