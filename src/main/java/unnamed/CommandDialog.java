/*
 * Base for dialogs that show a displayable through the owner's UI under a subclass-chosen key and
 * turn the chosen command into an OptionCommand through the UI factory.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Abstract choice dialog
 * 
 */
abstract class CommandDialog implements ViewHolder
{
	private final DialogFactory owner;

	protected final Command cancelCommand;

	protected Displayable displayable;

	public CommandDialog(final DialogFactory owner, final Command cancelCommand)
	{
		this.owner = owner;
		this.cancelCommand = cancelCommand;
	}

	protected abstract byte getKey();

    public final OptionCommand getSource()
	{
        final Command c = DialogFactory.getUi(owner).showPrioritized(new DisplayableEntry(displayable, getKey()));

		final UiFactory ui = AppController.getInstance().getResourceProvider().getUiFactory();

		if (ui != null)
		{
			OptionCommand dr = null;

			// The cancel flag is a reference comparison with the command given at construction.
			dr = ui.wrapDisplayable(displayable, c, c == cancelCommand);

			return dr;
		}
		// Without a UI factory, no OptionCommand is produced.
		return null;
	}

    public final void setIndex(final int index)
	{
	}

}
