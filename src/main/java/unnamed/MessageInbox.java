package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Store of server messages that notifies its listeners of changes.
 */
public class MessageInbox implements InboxModel, ServerMessageSink {

	/**
	 * Max amount of messages stored.
	 */
	private static final int MAX_COUNT = 30;

	/**
	 * Messages on server.
	 */
	private final ServerMessageStore messageStore;

	/** Objects that receive updates of the messages. */
	private Vector listeners = new Vector();

	/**
	 * Initializes container for server messages.
	 *
	 * @param fs
	 * file system to store the messages in.
	 */
	public MessageInbox(AbstractFileStore fs) {
		messageStore = new ServerMessageStore(fs);
		// No listeners exist yet, so this call can only show the alert when the store has
		// notification enabled.
		notifyChanged();
	}

	/**
	 * Adds object to a list of objects that get notified of any updates to the
	 * content. Each listener receives its own copies of the messages.
	 *
	 * @param listener
	 * any object implementing the {@link InboxListener} interface.
	 */
	public synchronized void addListener(InboxListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		// A duplicate is not added twice, but it is still sent the current messages.
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
		// Sync new listener with current messages
		notifyListener(listener);
	}

	/**
	 * Removes a previously added observer from a list of listeners.
	 *
	 * @param o object passed earlier by <code>addListener</code> method.
	 *
	 * @see #addListener
	 */
	public synchronized void removeListener(InboxListener o) {
		if (o == null) {
			throw new IllegalArgumentException();
		}
		listeners.removeElement(o);
		try {
			// Write changes to the storage.
			messageStore.save();
		} catch (WrappedIOException ioe) {
			// Failure is ignored
		}
	}

	/**
	 * Adds messages to store.
	 *
	 * @param contents array of messages text content.
	 */
	public synchronized void addMessages(String contents[]) {
		ServerMessage[] messages = messageStore.getMessages();
		int lastId = getLastId(messages);
		ServerMessage[] newMessages = new ServerMessage[contents.length];
		// Ids are handed out from the last element down, so contents[0] gets the highest id. With
		// last id 10 and three texts, ids are [13, 12, 11].
		for (int i = contents.length - 1; i >= 0; --i) {
			++lastId;
			newMessages[i] = new ServerMessage(lastId, contents[i]);
		}
		messageStore.setMessages(mergeMessages(messages, newMessages));
		// The flag is set before notifyChanged, so the alert below is shown for new messages.
		messageStore.setNotifyEnabled(true);
		// Save content of the store
		try {
			messageStore.save();
		} catch (WrappedIOException ioe) {
			// Failure is ignored
		}
		// Inform listeners;
		notifyChanged();
	}

	/**
	 * Removes the given messages from the store.
	 * 
	 * @param messages2 messages to remove
	 */
	public synchronized void setItems(ServerMessage[] messages2) {
		final ServerMessage[] messages = messageStore.getMessages();
		int i = 0;
		Vector v = new Vector();
		while (i < messages.length) {
			if (! containsMessage(messages2, messages[i])) {
				v.addElement(messages[i]);
			}
			i++;
		}
		ServerMessage[] clearMessages = new ServerMessage[v.size()];
		i = 0;
		Enumeration iter = v.elements();
		while (iter.hasMoreElements()) {
			clearMessages[i++] = (ServerMessage) iter.nextElement();
		}
		messageStore.setMessages(clearMessages);
		// Inform listeners;
		notifyChanged();
	}

	/**
	 * Sets read status for the given messages in store.
	 *
	 * @param messages2 messages to change
	 * @param flag true if the messages are read
	 */
	public synchronized void setItemsAnimated(ServerMessage[] messages2, boolean flag) {
		final ServerMessage[] messages = messageStore.getMessages();
		for (int i = 0; i < messages.length; i++) {
			if (containsMessage(messages2, messages[i])) {
				// This changes the stored objects. Listeners hold copies and only see the change
				// through the notification that follows.
				messages[i].setRead(flag);
			}
		}
		// Inform listeners;
		notifyChanged();
	}

	/** Shows an alert if enabled and sends the messages to all listeners. */
	private void notifyChanged() { 
		// While the store's flag is set, every change shows a new alert.
		if (messageStore.isNotifyEnabled()) {
			UiController ui = AppController.getInstance().getUi();
			final Displayable alert = ui.getDialogFactory().createCommandDialog(Messages.get(333),
					Messages.get(385), ui.yesCommand, ui.closeCommand, null).getDisplayable();
			ui.getScreenHost().show(new ScreenCommandListener(this, alert,
					(byte) 0, ui));
		}
		Enumeration iter = listeners.elements();
		while (iter.hasMoreElements()) {
			InboxListener e = (InboxListener) iter.nextElement();
			notifyListener(e);
		}
	}

	/**
	 * Sends a copy of local messages.
	 */
	private void notifyListener(InboxListener e) {
		// Create copy of old messages
		ServerMessage[] messages = messageStore.getMessages();
		ServerMessage[] copy = new ServerMessage[messages.length];
		for (int i = 0; i < messages.length; i++) {
			copy[i] = ServerMessage.copyOf(messages[i]);
		}
		e.setMessages(copy);
	}

	
	/**
	 * Gets id of the newest message in the store, which is the first one.
	 */
	private int getLastId(ServerMessage[] messages) {
		if (messages.length == 0) {
			// An empty store gives 0, so the first message gets id 1.
			return 0;
		}
		ServerMessage msg = messages[0];
		return msg.getId();
	}

	/**
	 * Merges array of new messages with previous ones, keeping at most
	 * MAX_COUNT messages, newest first.
	 * 
	 * @param oldMessages messages already stored
	 * @param newMessages messages to add
	 * @return merged messages
	 */
	private ServerMessage[] mergeMessages(ServerMessage[] oldMessages, ServerMessage[] newMessages) {
		int length = oldMessages.length + newMessages.length;
		ServerMessage[] messages;
		// For example, 25 old and 10 new give 35. The 10 new ones are followed by the first 20 old
		// ones, and the last 5 old ones are dropped.
		if (length > MAX_COUNT) {
			messages = new ServerMessage[MAX_COUNT]; 
			// Put latest MAX_COUNT elements to resulting array  
			if (newMessages.length > MAX_COUNT) {
				// More than MAX_COUNT new messages: only the first MAX_COUNT of them are kept, and
				// all old ones are dropped.
				System.arraycopy(newMessages, 0, messages, 0, MAX_COUNT);
			} else {
				// Fill the rest with the newest of the previously stored messages.
				System.arraycopy(newMessages, 0, messages, 0, newMessages.length);
				System.arraycopy(oldMessages, 0, messages, newMessages.length,
						MAX_COUNT - newMessages.length);
			}
		} else {
			// Old and new messages form a new array
			messages = new ServerMessage[length];
			System.arraycopy(newMessages, 0, messages, 0, newMessages.length);
			System.arraycopy(oldMessages, 0, messages, newMessages.length, oldMessages.length);
		}
		return messages;
	}

	/**
	 * Checks whether element is inside of the array.
	 * 
	 * @param array messages to search
	 * @param element message to find
	 * @return true if element is in the array, false otherwise
	 */
	private boolean containsMessage(ServerMessage[] array, ServerMessage element) {
		if (element == null) {
			// A null element never matches. Matching uses ServerMessage.equals.
			return false;
		}
		for (int i = 0; i < array.length; i++) {
			if (element.equals(array[i])) {
				return true;
			}
		}
		return false;
	}

	static ServerMessageStore getStore(MessageInbox msg) {
		return msg.messageStore;
	}
}
