package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Abstract implementation of a basic form item that edits a value
 * held in a {@link PropertyBag}.
 * 
 */
public abstract class FormItem {

	protected String name;
	protected PropertyBag data;
	
	protected ValueSetter changeListener;
	final String label;

	private volatile boolean active;
	private String helpText;

	private Command[] commands;
	private ItemCommandListener commandListener;

	/**
	 * Creates a form item using the given label.
	 * 
	 * @param label The label to display
	 */
	protected FormItem(String label) {
		this.label = label;
		// Starts with an empty array so buildItem can loop without a null check.
		commands = new Command[0];
	}

	/**
	 * 
	 * @param helpString the help text.
	 */
	public void setHelpText(String helpString) {
		this.helpText = helpString;
	}
	
	public final void setHelpId(int helpId){
		this.setHelpText(Messages.get(helpId));
	}
	
	public final String getHelpText() {
		return helpText;
	}
	
	final void deactivate() {
		active = false;
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * Creates the item shown for this form item.
	 * 
	 * @return the instantiated Item.
	 */
	protected abstract Item createItem();

	final Item buildItem() {
		// Commands are attached in the order of addCommand. The listener is attached only if one
		// was set.
		Item editor = createItem();
		for (int i = 0; i < commands.length; i++) {
			editor.addCommand(commands[i]);
		}
		if (commandListener != null) {
			editor.setItemCommandListener(commandListener);
		}
		return editor;
	}
	
	public final void addCommand(Command cmd) {
		// Grows by one on each call. The same command added twice appears twice.
		Command[] newCommands = new Command[commands.length + 1];
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		newCommands[commands.length] = cmd;
		commands = newCommands;
	}
		
	public final void setCommandListener(ItemCommandListener listener) {
		commandListener = listener;
	}
	
	/**
	 * Adds widgets to the current form handling interactions to edit
	 * the data in the corresponding {@link PropertyBag}.
	 */
	abstract void activate();
	
	final void open() {
		activate();
		// Marked active only after activate() returns, so an exception leaves the item inactive.
		active = true;
	}

	/**
	 * Finishes this {@link FormItem}, committing the data if
	 * <code>cancelled</code> is <code>false</code> and data is bound,
	 * then notifying the change listener.
	 */
	protected final void finish(boolean cancelled) {
		// Commit is skipped when cancelled or unbound, but the listener is still told the
		// cancelled flag.
		if (!cancelled && data != null) {
			commit();
		}
		if (changeListener != null) {
			changeListener.setFlag(cancelled);
		}
	}
		
	public final void show() {
		open();
	}

	/**
	 * Updates the data in the {@link PropertyBag}
	 * with the data in the widget
	 */
	public abstract void commit();
	
	/**
	 * Binds this item to a value in a {@link PropertyBag}.
	 * 
	 * @param name the name of the value
	 * @param container the {@link PropertyBag} holding the value
	 */
	public void bind(String name, PropertyBag container) {
		this.name = name;
		this.data = container;
	}

	/**
	 * Attaches a listener to handle a change of a value in a {@link PropertyBag}.
	 * 
	 * @param onLocationChange {@link ValueSetter}.
	 */
	public void setChangeListener(ValueSetter onLocationChange) {
		this.changeListener = onLocationChange;
	}
}
