package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * Displays and handles browsing of SMS messages.
 */
public class MessagesScreen extends BaseScreen2 {

    private MonapiHandler messageStore;

    public MessagesScreen(AppController context) {
        super(context, false);

        // Null when the SMS feature is unavailable; every public entry point checks it first.
        this.messageStore = context.getSmsHandler();
    }

    public void refresh() {
        showMessages(false);
    }

    /**
     * Display a menu with message- and point-related options.
     *
     * @param gotoMessages <code>true</code> if message browser should be entered immediately.
     */
    public void showMessages(final boolean gotoMessages) {

        // Bail out if the feature isn't supported.
        if (messageStore == null) return;

        ListEntry receivedMessages;
        ListEntry sendMessage;
        ViewHolder dialog;
        {
            // Display dialog showing available options.
            final UiController ui = this.ui;
            receivedMessages = ListOptions.createOption(359, null, new IconItem(ui, 111), skipIcons);
            sendMessage = ListOptions.createOption(355, null, new IconItem(ui, 110), skipIcons);
        }
        // The send option is listed above the received-messages option.
        dialog = ui.showChoiceById(343, new ListEntry[]{sendMessage, receivedMessages});
        // Go directly to message viewer if requested.
        if (gotoMessages) {
            // Opens the browser before the menu loop; the menu remains afterwards.
            browseMessages();
        }
        // Process submenu options until exit.
        while (true) {
            // Bail out if the user cancelled the menu.
            final ListEntry selectedOption = dialog.getSource().option;
            // The loop ends only when the dialog source reports no option.
            if (selectedOption == null) break;

            if (selectedOption == receivedMessages) {
                // Display the stored messages.
                browseMessages();

            } else if (selectedOption == sendMessage) {
                // Display the SMS sender.
                sendPoint((MapPoint) null);
            }
        }
    }

    /**
     * Display a simple selection list for messages.
     */
    private void browseMessages() {
        // Kept across passes so the list reopens at the last position.
        int index = 0;
        final Command deletaAll = new Command(Messages.get(903), Command.ITEM, 0);
        while (true) {
            // Re-fetched each pass so deletions show up in the next listing.
            final SmsMessageStore messages = this.messageStore.getMessageStore();
            OptionCommand result = pickMessage(Messages.get(359), index,
                    messages, new Command[]{deletaAll});
            // Stored before the cancel check so the position survives a return to the list.
            index = result.index;
            if (result.option == null) break;
            if (result.command == deletaAll) {
                // The user chose to delete all messages.
                if (ui.confirmById(71, 94)) {
                    messages.resetAndSave();
                }
            } else {
                // Convert the user-visible index into the store-level one.
                int rawIndex = messages.size() - 1 - index;
                // The list shows the newest message first. With 5 messages, visible index 1 maps
                // to store index 3.
                openMessage(rawIndex);
            }
        }
    }

    /**
     * Display a menu for picking a message.
     */
    private OptionCommand pickMessage(final String captionText, int index, final SmsMessageStore messages,
            final Command[] additionalCommands) {

        // Access the contact book.
        final ContactBook contactsList = context.getResourceCache();

        // One entry per stored message; an empty store gives length 0 and is handled below.
        final ListEntry[] options = new ListEntry[messages.size()];

        final StringBuffer label = new StringBuffer();
        // Iterate backwards so that the last stored message is listed first.
        for (int i = options.length - 1, j = 0; i >= 0; --i, j++) {
            // The buffer is reused, so it is cleared for each entry.
            label.delete(0, label.length());

            // Query for the phone owner and message at the given index.
            if (contactsList.isLoaded()) {
                // Names are looked up only when the contact book is loaded; otherwise the raw
                // sender is shown.
                label.append(contactsList.lookupName(messages.getSender(i)));
            } else {
                label.append(messages.getSender(i));
            }
            label.append("; ").append(messages.getContent(i));
            // Only messages that carry a point get an icon.
            options[j] = ListOptions.createOption(label.toString(), (messages.getPoint(i) == null) ? null : ui.getImage(24));
        }

        // Prompt for the selected message.
        final ViewHolder dialog;
        if (options.length == 0) {
            ui.getDialogFactory().createDialogWithId(captionText, 407).show();
            // A null option with index -1 tells callers nothing was picked.
            return new OptionCommand(-1, null, null);
        }
        // Show a dialog with commonly needed options for messages.
        dialog = ui.showChoiceWithCommands(captionText, options, additionalCommands);
        // Go to the last processed message.
        if (index >= options.length) {
            index = options.length - 1;
        }
        dialog.setIndex(index);
        return dialog.getSource();
    }

    /**
     * Open a selected message.
     */
    private void openMessage(final int index) {
        final SmsMessageStore messages = messageStore.getMessageStore();

        // Get the values of interest and build a textual representation out of the attributes.
        final String sender = PhoneNumbers.normalize(messages.getSender(index));
        final String message = messages.getContent(index);
        final MapPoint point = messages.getPoint(index);
        final StringBuffer information = new StringBuffer();
        final ContactBook contactsList = context.getResourceCache();
        // With no loaded contact book, or no sender, the sender value is appended as is.
        if (contactsList.isLoaded() && sender != null) {
            information.append(Messages.get(354));
            information.append(contactsList.lookupName(sender));
        } else {
            information.append(sender);
        }
        information.append('\n');
        information.append(Messages.get(344)).append(message).append('\n');
        if (point != null) {
            information.append(Messages.get(349)).append('\n');
            information.append(PointDescriptions.describePoint(point, "\n"));
        }

        final Command managePointOption = new Command(Messages.get(898), Command.ITEM, 0);
        final Command deleteOption = new Command(Messages.get(891), Command.ITEM, 0);
        final Command replyOption = new Command(Messages.get(352), Command.ITEM, 0);
        final Command callOption = new Command(Messages.get(247), Command.ITEM, 0);
        final Command[] commands;
        // Reply and call are offered only when there is a sender to address.
        if (sender == null) {
            // There is no known return address.
            commands = new Command[]{managePointOption, deleteOption};
        } else {
            // Return address detected.
            commands = new Command[]{managePointOption, deleteOption, replyOption, callOption};
        }

        Command selectedCommand;
        // The dialog reappears after every command until the confirm command is chosen.
        while ((selectedCommand = ui.showDialogWithCommands(340, information.toString(),
                commands)) != ui.confirmCommand) {
            if (selectedCommand == managePointOption) {
                // Bring up a point management screen and bail out of this screen.
                if (new PointActionMenu(context).showPointMenu(point, false))
                    return;
            } else if (selectedCommand == deleteOption) {
                // Delete the item from message store.
                if (ui.confirmById(71, 93)) {
                    messages.removeAt(index);
                }
                // Leaves the loop whether or not deletion was confirmed, so this index is not
                // shown again.
                break;
            } else if (selectedCommand == replyOption) {
                // Reply to the originator of this message.
                ui.showSmsDialog(sender);
            } else if (selectedCommand == callOption) {
                // Call the originator of this message.
                ui.showCallDialog(sender);
            }
        }
    }

    /**
     * Prompt for phone number and send a point message to it.
     *
     * @param mapPoint The point to send, pre-selected.
     * @return <code>true</code> if the point was sent.
     */
    public boolean sendPoint(final MapPoint mapPoint) {
        // Starts with no number and lets the user change the point.
        return composeSms(null, mapPoint, true);
    }

    public boolean composeSms(String number, MapPoint gpoint, final boolean changePointAvailable) {

        // Bail out if the feature isn't supported.
        if (messageStore == null) return false;

        final TextFieldItem receiver;
        final ContactBook contactsList;
        // Fill in the given phone number.
        contactsList = context.getResourceCache();
        // An uncanonicalisable or null number leaves the field empty.
        number = PhoneNumbers.toCanonical(number);
        if (number == null) number = "";

        receiver = new TextFieldItem(249, number, 12, TextField.PHONENUMBER);
        final TextFieldItem content = new TextFieldItem(344, "", 50);
        final StringFormItem pointInfo = new StringFormItem(349);

        // Prepare commands.
        final Command choosePointCommand = new Command(Messages.get(338), Command.ITEM, 0);
        final Command selectNumberCommand = new Command(Messages.get(449), Command.ITEM, 0);
        final Command selectRecentNumberCommand = new Command(Messages.get(545), Command.ITEM, 0);
        final Command sendCommand = new Command(Messages.get(353), Command.ITEM, 0);
        // The contact picker command exists only when the contact book is loaded.
        if (contactsList.isLoaded()) {
            receiver.addCommand(selectNumberCommand);
            receiver.setCommandListener(ui.getScreenHost());
        }
        final SearchHistory searchHistory = context.getSession().getProfileStore();
        final String[] recent = searchHistory.getPhoneNumbers();
        final PoiSelector ps = new PoiSelector(context);

        // Prepare needed resources.
        Command c;
        if (gpoint == null) {
            // When no point was given, the user picks one; a null result returns false at the loop
            // top.
            gpoint = ps.selectPoint(Messages.get(355), 1);
        }
        final Command[] commands;
        // commands stays null when the point may not be changed; the recent-number command appears
        // only if history has numbers.
        if (changePointAvailable) {
            if (recent.length > 0) {
                commands = new Command[]{choosePointCommand, selectRecentNumberCommand};
            } else {
                commands = new Command[]{choosePointCommand};
            }
        } else {
            commands = null;
        }

        while (true) {
            // Also catches a cancelled initial point selection.
            if (gpoint == null) {
                return false;
            }

            // Display the point being edited.
            pointInfo.setText(PointDescriptions.describePoint(gpoint, "\n"));

            // Prompt for the number to send the message to.
            final PropertyList propertyList = new PropertyList(receiver).add(content).add(pointInfo);
            c = ui.editPropertiesByIdWith(343, propertyList, sendCommand,
                    ui.cancelCommand, commands);
            receiver.show();
            if (c == ui.cancelCommand) {
                // The user cancelled the operation.
                return false;
            } else if (c == choosePointCommand) {
                // The user wants to choose the point other than the one given at screen start.
                final MapPoint result = ps.selectPoint(Messages.get(338), 1);
                // Replace the old point with new one, if successful.
                if (result != null) {
                    // A cancelled reselection keeps the previous point.
                    gpoint = result;
                }
            } else if (c == selectNumberCommand) {
                // Display a contact picker for selecting the number.
                number = new ContactPicker(ui, contactsList).pickNumber();
                if (number != null) {
                    // The picked number goes into the field; number itself is re-derived from the
                    // field on a later pass.
                    receiver.setValue(number);
                }
            } else if (c == selectRecentNumberCommand) {
                // Display a selection list of recent numbers to pick from.
                final ChoiceSetting recentNumbers = new ChoiceSetting(545, recent, 0);
                final PropertyList recentNumberPrompt = new PropertyList().add(recentNumbers);
                if (ui.confirmPropertiesById(545, recentNumberPrompt)) {
                    receiver.setValue(recentNumbers.getSelectedOption());
                }
            } else {
                // Take the number entered in the field.
                number = PhoneNumbers.toCanonical(receiver.getValue());
            }

            // Break unless we need to prompt again.
            if (c == sendCommand && number == null) {
                // Notify the user about invalid number.
                ui.showInfoById(248);
            }
            // Picker commands and invalid numbers re-prompt. Any other command with a valid number
            // leaves the loop, and only send goes on to send.
            if (c == choosePointCommand || c == selectNumberCommand ||
                    c == selectRecentNumberCommand || number == null) {
                continue;
            }
            break;
        }
        boolean result = false;
        // Proceed to sending the message.
        if (c == sendCommand) {
            // Sends the field's value as entered, not the canonical form checked above.
            final String phoneNumber = receiver.getValue();
            final SmsSendTask job = messageStore.buildSms(phoneNumber, content.getValue(), gpoint);
            final SettingsStore registry = context.getSession().getUserPointsRegistry();
            // Ask for confirmation unless the user turned it off.
            if (registry.getBoolean("monapi.sms.confirm", true)) {
                MultiChoiceItem askAgain = new MultiChoiceItem(Messages.get(362),
                        new String[]{Messages.get(361)}, new boolean[]{false});
                PropertyList propertyList2 = new PropertyList(askAgain);
                // Cancelling here sends nothing and does not record the number.
                if (!ui.editPropertiesCancelable(Messages.get(17), propertyList2)) {
                    return false;
                }
                // Ticking the option stores false, so later sends skip this prompt.
                registry.setBoolean("monapi.sms.confirm", !askAgain.getSelected()[0]);
            }
            // A null job is reported as an invalid message; the number is still recorded below.
            if (job != null) {
                if (ui.runJobById(441, job)) {
                    result = true;
                    ui.showInfoById(364);
                }
            } else {
                // Notify the user about invalid message.
                ui.showInfoById(345);
            }
            // Remember the used phone number.
            try {
                // Only this one number is passed to the history.
                searchHistory.setPhoneNumbers(new String[]{phoneNumber});
            } catch (ProblemException e) {
                // A storage failure is reported but does not change the returned result.
                ui.handleException(e);
            }
        }
        return result;
    }

    /**
     * Present the user with a list of received messages, letting the user pick one and returning the geo information
     * in the message.
     *
     * @param captionText The caption to use when displaying the options to pick from.
     * @return The point of the picked message, or <code>null</code> if cancelled or if the message has no point.
     */
    public MapPoint pickPoint(final String captionText) {
        // Bail out if the feature isn't supported.
        if (messageStore == null) return null;
        MapPoint result;
        final SmsMessageStore messages = messageStore.getMessageStore();
        // Display the message options.
        OptionCommand selectedIndex = pickMessage(captionText, 0, messages, (Command[]) null);
        if (selectedIndex.option == null) return null;
        // Retrieve the map point of the picked message.
        result = messageStore.getMessageStore().getPoint(messages.size() - 1 - selectedIndex.index);
        return result;
    }
}
