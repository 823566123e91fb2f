/*
 * Base for text screens: it holds a TextState filled with the given contents and an optional
 * command, and show simply calls refresh. Subclasses supply the Displayable and the refresh logic.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class TextBase implements Refreshable2 {
	protected final TextState screen;
	protected Command command;
	private final DialogFactory owner;

	public TextBase(DialogFactory owner, String contents) {
		this.owner = owner;
		screen = new TextState();
		screen.setText(contents);
	}

	public Command getCommand() {
		return command;
	}

	public abstract Displayable getDisplayable();

	public abstract void refresh();

	public void show() {
		refresh();
	}
}
