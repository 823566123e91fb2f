/*
 * Shows the inbox as a modal list loop. While the loop runs, the screen is registered as a
 * listener on the store. Each pass rebuilds entries from the current message array, so changes
 * made through `setMessages` appear on the next pass. Single-item commands mark read, unread or
 * delete the focused message. A select command switches to a multi-select loop whose commands act
 * on all flagged messages. Picking an entry shows its full text and marks it read.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

public class MessageListScreen extends BaseScreen2 implements InboxListener
{
	private final InboxModel messageStore;
	private ServerMessage[] messages = new ServerMessage[0];

	private static final Command deleteCommand = new Command(Messages.get(891), Command.ITEM, 1);
	private static final Command selectCommand = new Command(Messages.get(565), Command.ITEM, 2);
	private static final Command unreadCommand = new Command(Messages.get(328), Command.ITEM, 3);
	private static final Command unreadAllCommand = new Command(Messages.get(327), Command.ITEM, 3);
	private static final Command readCommand = new Command(Messages.get(325), Command.ITEM, 4);
	private static final Command readAllCommand = new Command(Messages.get(326), Command.ITEM, 4);

	public MessageListScreen(AppController parent)
	{
		super(parent);
		messageStore = parent.getClipboardStore();
	}
	
	public void refresh()
	{
		// Registration spans only the modal loop. The `finally` removes the listener even if the
		// loop throws.
		try {
			messageStore.addListener(this);
			runMessageMenu();
		} finally {
			messageStore.removeListener(this);
		}
	}
	
	private void runMessageMenu() {
		int selectIdx = 0;
		while (true) {
			// Takes a snapshot of the field for this pass, so indices returned by the dialog
			// always refer to the array the entries were built from.
			ServerMessage[] messages = this.messages;
			ListEntry[] options = new ListEntry[messages.length];
			// Each entry is titled with its date and time, shows a preview as small text, and is
			// bold when unread (style 0 otherwise).
			for (int i = 0; i < messages.length; ++i)
				options[i] = ListOptions.createOption(Utils.formatDateTimeMinute(messages[i].getDate()),
						null, null, null, getPreview(messages[i]), messages[i].isRead() ? 0 : Font.STYLE_BOLD);
			Command[] commands; 
			// An empty list offers no commands, leaving only dismissal.
			if (messages.length == 0)
				commands = null;
			else
				commands = new Command[] { readCommand, unreadCommand, deleteCommand, selectCommand };
			ViewHolder dialog = ui.showChoiceWithCommands(Messages.get(333), options, commands);
			// Restores the cursor. `selectIdx` starts at 0 and then follows the last index the
			// dialog returned.
			dialog.setIndex(selectIdx);
			OptionCommand selected = dialog.getSource();
			selectIdx = selected.index;
			// Each single-item action wraps the focused message in a one-element array and
			// continues, so the list is rebuilt from fresh data.
			if (selected.command == readCommand) {
				messageStore.setItemsAnimated(new ServerMessage[] { messages[selected.index] }, true);
				continue;
			} else if (selected.command == unreadCommand) {
				messageStore.setItemsAnimated(new ServerMessage[] { messages[selected.index] }, false);
				continue;
			} else if (selected.command == deleteCommand) {
				messageStore.setItems(new ServerMessage[] { messages[selected.index] });
				continue;
			} else if (selected.command == selectCommand) {
				runMultiSelectMenu();
				continue;
			}
			// A `null` option with no command means the dialog was left, which ends the screen's
			// loop.
			if (selected.option == null)
				return;
			ui.getDialogFactory().createTitledDialog(selected.option.getText(), messages[selected.index].getContent()).show();
			// Marking read happens after the content dialog's `show()` call returns.
			messageStore.setItemsAnimated(new ServerMessage[] { messages[selected.index] }, true);
		}
	}

	private void runMultiSelectMenu() {
		// Starts with -1 as the cursor index and keeps the last returned index after that.
		int selectIdx = -1;
		while (true) {
			ServerMessage[] messages = this.messages;
			// Leaves multi-select as soon as no messages remain, for example after deleting them
			// all.
			if (messages.length == 0)
				return;
			ListEntry[] options = new ListEntry[messages.length];
			for (int i = 0; i < messages.length; ++i) {
				ServerMessage mess = messages[i];
				// The icon reflects the selection flag: 8 when selected, 7 otherwise.
				int icon = mess.isSelected() ? 8 : 7;
				String s = Utils.formatDateTimeMinute(mess.getDate());
				UiController ui = this.ui;
				options[i] = ListOptions.createOption(s, null, new IconItem(ui, icon), null, getPreview(mess));
			}
			ViewHolder dialog = ui.showChoiceWithCommands(Messages.get(333), options, new Command[] { readAllCommand, unreadAllCommand, deleteCommand });
			dialog.setIndex(selectIdx);
			OptionCommand selected = dialog.getSource();
			selectIdx = selected.index;
			if (selected.command == readAllCommand) {
				messageStore.setItemsAnimated(getSelected(messages), true);
				continue;
			} else if (selected.command == unreadAllCommand) {
				messageStore.setItemsAnimated(getSelected(messages), false);
				continue;
			} else if (selected.command == deleteCommand) {
				messageStore.setItems(getSelected(messages));
				continue;
			}
			if (selected.option == null)
				return;
			// Choosing an entry only toggles its flag. The next pass redraws it with the other
			// icon.
			messages[selected.index].setSelected(!messages[selected.index].isSelected());
		}
	}

	/**
	 * Two passes: first count the flagged messages, then fill an array of exactly that size. For
	 * flags [true, false, true], `n` is 2 and the result is [m0, m2]. With nothing flagged, the
	 * result is empty.
	 */
	private ServerMessage[] getSelected(ServerMessage[] messages) {
		int n = 0;
		for (int i = 0; i < messages.length; ++i)
			if (messages[i].isSelected())
				++n;
		ServerMessage[] selectedMessages = new ServerMessage[n];
		int j = 0;
		for (int i = 0; i < messages.length; ++i)
			if (messages[i].isSelected())
				selectedMessages[j++] = messages[i];
		return selectedMessages;
	}

	public void setMessages(ServerMessage[] serverMessages) {
		this.messages = serverMessages;
	}
	
	private String getPreview(ServerMessage message) {
		// Newlines become spaces so the preview stays on one line. Text shorter than 25 characters
		// is returned as is. Longer text keeps its first 25 characters plus "...", so a
		// 30-character message becomes 28 characters.
		String s = message.getContent().replace('\n', ' ');
		if (s.length() < 25)
			return s;
		return new StringBuffer().append(s.substring(0, 25)).append("...").toString();
	}
}
