/*
 * Options screen that lists entries and loops on the choice dialog until no option is selected.
 * Entries whose value is a Refreshable2 open by calling refresh. Entries created without a value
 * are matched by reference and handled here: advanced opens a second menu, and reset runs a
 * checkbox dialog. That dialog rebuilds its nine checkboxes whenever Select all or Select none is
 * chosen, and after confirmation it applies a boolean array in checkbox order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public class OptionsMenu2 extends BaseScreen2 {

    public OptionsMenu2(AppController app) {
        super(app, false);
    }

    @Override
    public void refresh() {
        boolean fileLog = false;
        Vector optVector = new Vector();

        if (fileLog) {
            optVector.addElement(ListOptions.createOption("(logging)", new SimpleScreen(app)));
        }

        // The info entry appears only when the session's trip store reports that it is registered.
        if (app.getSession().getTripStore().isRegistered()) {
            optVector.addElement(ListOptions.createOption(
                    368,
                    new InfoMenu(app),
                    new IconItem(controller, 74),
                    skipIcons));
        }

        // The main-menu entry appears only when no server configuration is present.
        if (app.getServerConfig() == null) {
            optVector.addElement(ListOptions.createOption(
                    499,
                    new MainMenu(app),
                    new IconItem(controller, 73),
                    skipIcons));
        }

        optVector.addElement(ListOptions.createOption(
                618,
                new SoundSampleMenu(app),
                new IconItem(controller, 145),
                skipIcons));

        optVector.addElement(ListOptions.createOption(
                446,
                new HelpMenu(app),
                new IconItem(controller, 86),
                skipIcons));

        optVector.addElement(ListOptions.createOption(
                14,
                new SettingsMenu(app),
                new IconItem(controller, 112),
                skipIcons));

        optVector.addElement(ListOptions.createOption(
                631,
                new OptionsMenu(app),
                new IconItem(controller, 69),
                skipIcons));

        optVector.addElement(ListOptions.createOption(
                343,
                new MessagesScreen(app),
                new IconItem(controller, 110),
                skipIcons));

        // Created with a null value so the loop cannot refresh it; it is recognised by reference
        // instead.
        ListEntry advancedOptions = ListOptions.createOption(434, null,
                new IconItem(controller, 1),
                skipIcons);
        optVector.addElement(advancedOptions);

        ListEntry resetOption = ListOptions.createOption(861, null,
                new IconItem(controller, 10),
                skipIcons);
        optVector.addElement(resetOption);

        ListEntry[] options = new ListEntry[optVector.size()];
        optVector.copyInto(options);
        ViewHolder dialog = controller.showChoice(Messages.get(599), options);
        // Each pass reads the option the dialog currently holds; a null option ends the menu.
        for (;;) {
            ListEntry selectedOption = dialog.getSource().option;
            if (selectedOption == null) break;
            Object value = selectedOption.getValue();
            if (value instanceof Refreshable2) {
                ((Refreshable2) value).refresh();
            } else if (selectedOption == resetOption) {
                resetSettings();
            } else if (selectedOption == advancedOptions) {
                showAdvancedMenu();
            }
        }
    }

    private void resetSettings() {
        Command cmdSelectAll = new Command(Messages.get(658), Command.ITEM, 1);
        Command cmdSelectNone = new Command(Messages.get(656), Command.ITEM, 1);
        Command[] additionalCommands = new Command[] { cmdSelectAll, cmdSelectNone };

        CheckBoxItem[] properties;
        Command result;
        boolean selectAll = false;
        // Select all or Select none rebuilds every checkbox with that state and shows the dialog
        // again, discarding other ticks. Cancel returns with nothing changed, and any command
        // other than OK repeats the dialog. Example: Select all, then OK, leaves all nine checked.
        do {
            properties = new CheckBoxItem[] {
                new CheckBoxItem(212, selectAll),
                new CheckBoxItem(368, selectAll),
                new CheckBoxItem(545, selectAll),
                new CheckBoxItem(638, selectAll),
                new CheckBoxItem(533, selectAll),
                new CheckBoxItem(464, selectAll),
                new CheckBoxItem(455, selectAll),
                new CheckBoxItem(278, selectAll),
                new CheckBoxItem(422, selectAll),
        };

            result = controller.editPropertiesById(861, new PropertyList(properties), additionalCommands);
            if (result == cmdSelectAll) {
                selectAll = true;
            } else if (result == cmdSelectNone) {
                selectAll = false;
            } else if (result == controller.cancelCommand) {
                return;
            }
        } while (result != controller.okCommand);

        boolean shouldReset = false;
        // values[i] follows the checkbox order above and is what applyOptions receives; the
        // confirmation text lists the label of each ticked box.
        boolean[] values = new boolean[properties.length];
        StringBuffer message = new StringBuffer();
        message.append(Messages.get(530)).append('\n').append('\n');
        for (int i = 0; i < properties.length; i++) {
            values[i] = properties[i].isChecked();
            if (values[i]) {
                message.append("- ").append(properties[i].getOptionLabel()).append('\n');
                shouldReset = true;
            }
        }
        // With nothing ticked, no confirmation is shown and nothing is applied.
        if (shouldReset) {
            if (controller.showYesNo(Messages.get(861), message.append('\n').append(Messages.get(17)).toString())) {
                AppController.getInstance().getSession().applyOptions(values);
            }
        }
    }

    /**
     * Shows the advanced menu. Three entries carry screens from the dialog factory, while update,
     * call and download carry no value and are dispatched by reference in the loop below.
     */
    private void showAdvancedMenu() {
        Vector optVector = new Vector();

        optVector.addElement(ListOptions.createOption(69,
                controller.getDialogFactory().createBlankScreen()));
        optVector.addElement(ListOptions.createOption(211,
                controller.getDialogFactory().createListScreen()));
        optVector.addElement(ListOptions.createOption(643,
                controller.getDialogFactory().createGalleryScreen()));
        ListEntry updateOption = ListOptions.createOption(640);
        optVector.addElement(updateOption);

        ListEntry callOption = null;
        callOption = ListOptions.createOption(247);
        optVector.addElement(callOption);

        ListEntry smsOption = null;

        ListEntry downloadAppOption = null;
        // The same guard is repeated in the selection loop, so the download branch runs only when
        // this entry exists.
        if (StringConstants.EMPTY != null) {
            downloadAppOption = ListOptions.createOption(120);
            optVector.addElement(downloadAppOption);
        }

        ListEntry[] options = new ListEntry[optVector.size()];
        optVector.copyInto(options);
        ViewHolder dialog = controller.showChoice(Messages.get(434), options);

        for (;;) {
            ListEntry selectedOption = dialog.getSource().option;
            if (selectedOption == null) break;
            Object value = selectedOption.getValue();
            if (value instanceof Refreshable2) {
                ((Refreshable2) value).refresh();
            } else if (selectedOption == callOption) {
                // Opens the call dialog with an empty string argument.
                controller.showCallDialog("");
            } else if (StringConstants.EMPTY != null && selectedOption == downloadAppOption) {
                app.getDatabase().promptDownloadAndExit();
            } else if (selectedOption == updateOption) {
                // The update check runs only if job 641, given a fresh UpdateInfoPacket, reports
                // success.
                if (controller.runJobById(641, new UpdateInfoPacket())) {
                    app.getDatabase().checkForUpdate(true);
                }
            }
        }
    }

    /**
     * Flips the stored 3D-view flag; because an unset flag reads as true, the first toggle stores
     * false.
     */
    public static void toggle3dView() {
        SettingsStore registry = AppController.getInstance().getSession().getUserPointsRegistry();
        registry.setBoolean("user.3d_view", !registry.getBoolean("user.3d_view", true));
    }

}
