package unnamed;

import java.util.Vector;

/**
 * The help menu.
 */
public class HelpMenu extends BaseScreen2 {

    /** The start option. */
    private final ListEntry startOption;
    /** The about application option. */
    private final ListEntry aboutAppOption;
    /** The key map option. */
    private final ListEntry keyMapOption;
    /** The help option. */
    private final ListEntry helpOption;
    /** The info option. */
    private final ListEntry infoOption;
    /** The report option. */
    private final ListEntry reportOption;
    /** The language option. */
    private final ListEntry languageOption;
    /** The feedback option. */
    private final ListEntry feedbackOption;
    /** The version option. */
    private final ListEntry versionOption;
    /** The license option. */
    private final ListEntry licenseOption;
    /** The clear option. */
    private final ListEntry clearOption;

    /** The defined key mappings: a key code followed by the text ids of its functions. */
    private static final int[][] keyMappings = {
        {1, 298},
        {2, 313, 306},
        {65538, 677},
        {3, 302},
        {65539, 34},
        {4, 295},
        {5, 314, 322, 310, 318},
        {6, 300},
        {65543, 287},
        {8, 317},
        {9, 621},
        {0, 315},
        {65536, 247},
        {10, 422},
        {11, 296},
        {16, 314, 322, 551},
    };

    /**
     * The main constructor.
     */
    public HelpMenu(final AppController context) {
        super(context);

        startOption = ListOptions.createOption(280);
        aboutAppOption = ListOptions.createOption(233);
        keyMapOption = ListOptions.createOption(244);
        helpOption = ListOptions.createOption(250);
        infoOption = ListOptions.createOption(245);
        reportOption = ListOptions.createOption(255);
        languageOption = ListOptions.createOption(243);
        feedbackOption = ListOptions.createOption(253);
        versionOption = ListOptions.createOption(583);
        licenseOption = ListOptions.createOption(574);
        clearOption = ListOptions.createOption(59);
    }

    /**
     * Show the help menu until the user leaves it.
     */
    public void refresh() {
        ListEntry[] options = buildOptions();
        // The dialog is built once and its selection is read on each pass. The loop ends only when
        // handleSelection returns true, which happens for a null selection.
        ViewHolder dialog = ui.showChoice(Messages.get(229), options);
        while (true) {
            ListEntry selectedOption = dialog.getSource().option;
            if (handleSelection(selectedOption)) {
                return;
            }
            // Show the menu again
        }
    }

    /**
     * Handle menu selection.
     */
    private boolean handleSelection(final ListEntry selectedOption) {
        // Null means no option was chosen, which ends the menu. Every other path returns false, so
        // the menu stays open.
        if (selectedOption == null) {
            return true;
        }

        // Options are matched by identity, so only the ListEntry instances created in the
        // constructor match.
        if (startOption == selectedOption) {
            new LanguageChooser(context).refresh();
        } else if (aboutAppOption == selectedOption) {
            showAboutApp();
        } else if (keyMapOption == selectedOption) {
            showKeyMappings();
        } else if (infoOption == selectedOption) {
            // Show the information text
            ui.getDialogFactory().createDialogById(246).show();
        } else if (helpOption == selectedOption) {
            // Show the help entries, or a notice when there are none
            HelpEntry[] helpInfo = context.getHelpInfos();
            if ((helpInfo == null) || (helpInfo.length == 0)) {
                ui.getDialogFactory().createDialogById(251).show();
            } else {
                showHelpItems(helpInfo);
            }
        } else if (selectedOption == versionOption) {
            showAboutDialog();
        } else if (selectedOption == licenseOption) {
            new PositionSettingsMenu(context).refresh();
        } else if (selectedOption == reportOption) {
            ui.getDialogFactory().createDialogById(254).show();
        } else if (selectedOption == languageOption) {
            ui.showCallDialog(Messages.get(242));
        } else if (selectedOption == feedbackOption) {
            ui.getDialogFactory().createDialogById(252).show();
        } else if (selectedOption == clearOption) {
            ui.getDialogFactory().createCoordinatesView((GeoPoint) null).refresh();
        }
        return false;
    }

    /**
     * Construct the options for the help menu
     * @return the defined options
     */
    private ListEntry[] buildOptions() {
        // The order of insertion is the order shown.
        Vector optionsVector = new Vector();
        optionsVector.addElement(aboutAppOption);

        // Add the start option only when connected and the registry is loaded
        if (context.getSession().getTripStore().isRegistered()
                && context.getRegistryLoader().hasMultipleLocales()) {
            optionsVector.addElement(startOption);
        }

        optionsVector.addElement(keyMapOption);
        optionsVector.addElement(helpOption);
        optionsVector.addElement(infoOption);
        optionsVector.addElement(clearOption);

        ListEntry[] options = new ListEntry[optionsVector.size()];
        optionsVector.copyInto(options);
        return options;
    }

    /**
     * Needs no HelpMenu instance; it takes the UI from AppController.getInstance().
     */
    static void showAboutDialog() {
        ListEntry aboutOption = ListOptions.createOption(571);
        ListEntry[] options = {null, aboutOption};

        UiController ui = AppController.getInstance().getUi();

        while (true) {
            // Rebuild the status option, its text depends on the current state
            ListEntry sosOption = options[0] = buildStatusOption();

            // Show the menu
            ListEntry selectedOption = ui.showChoiceById(574, options).getSource().option;

            // Exit the dialog
            if (selectedOption == null) {
                return;
            }

            // Toggle the option
            else if (selectedOption == sosOption) {
                // The loop then shows the menu again, and slot 0 is rebuilt with the new state.
                PositionSender.getInstance().toggleTransmission();
            }

            // Show the info
            else if (selectedOption == aboutOption) {
                ui.showInfoById(568);
            }
        }
    }

    private static ListEntry buildStatusOption() {
        // The label is one of two prefixes, chosen by isSending, followed by a space and the same
        // suffix text.
        return ListOptions.createOption(PositionSender.getInstance().isSending() 
        		? (Messages.get(585) + ' ' + Messages.get(583)) 
        		: (Messages.get(584) + ' ' + Messages.get(583)));
    }

    /**
     * Show information about the application.
     */
    private void showAboutApp() {
        // Each entry opens a fixed text dialog, except the first, which also shows the version
        // name and three device strings, one per line.
        ListEntry aboutNaviExpertOption = ListOptions.createOption(238);
        ListEntry aboutBouncyCastleOption = ListOptions.createOption(234);
        ListEntry aboutTinyLineOption = ListOptions.createOption(240);
        ListEntry aboutMorfologikOption = ListOptions.createOption(236);

        ListEntry[] options =
            {aboutNaviExpertOption, aboutBouncyCastleOption, aboutTinyLineOption, aboutMorfologikOption};
        ViewHolder dialog = ui.showChoice(Messages.get(233), options);
        while (true) {
            ListEntry selectedOption = dialog.getSource().option;

            if (selectedOption == null) {
                return;
            } else if (aboutNaviExpertOption == selectedOption) {
                // Show the version and device information
                ui.getDialogFactory().
                        createDialog(Messages.get(239) +
                                     context.getVersionName() + ' ' + context.getString("device.name.full") +
                                     '\n' + context.getString("device.name") +
                                     '\n' + context.getString("timestamp.revision")).
                         show();
            } else if (aboutBouncyCastleOption == selectedOption) {
                ui.getDialogFactory().createDialogById(235).show();
            } else if (aboutTinyLineOption == selectedOption) {
                ui.getDialogFactory().createDialogById(241).show();
            } else if (aboutMorfologikOption == selectedOption) {
                ui.getDialogFactory().createDialogById(237).show();
            }
        }
    }

    /**
     * Show a list of key mappings and let the user select one for more help.
     */
    private void showKeyMappings() {
        // Populate the first menu
        int size = keyMappings.length;
        Vector optVector = new Vector();
        for (int i = 0; i < size; i++) {
            int[] keyMapping = keyMappings[i];

            // Build the description in the form "key - function| function"
            // from all functions mapped onto this key
            StringBuffer sb = new StringBuffer();
            // A mapping {k, a, b} produces "label(k) - text(a)| text(b)"; entries from index 2 on
            // are extra functions.
            sb.append(KeyInputCanvas.getKeyLabel(keyMapping[0])).
                append(" - ").
                append(Messages.get(keyMapping[1]));

            // Append the remaining functions
            for (int j = 2; j < keyMapping.length; j++) {
                sb.append('|').append(' ').append(Messages.get(keyMapping[j]));
            }

            optVector.addElement(ListOptions.createOption(sb.toString()));
        }

        ListEntry[] options = new ListEntry[optVector.size()];
        optVector.copyInto(options);
        ViewHolder dialog = ui.showChoice(Messages.get(244), options);
        while (true) {
            ListEntry selectedOption = dialog.getSource().option;
            if (selectedOption == null) {
                return;
            }
            // The detail dialog shows the option's own text again.
            for (int i = 0; i < options.length; i++) {
                if (selectedOption == options[i]) {
                    // Show information about the selected option
                    ui.getDialogFactory().createDialog(selectedOption.getText()).show();
                    break;
                }
            }
        }
    }

    /**
     * Show a list of available help items.
     */
    private void showHelpItems(final HelpEntry[] helpers) {
        // Build an option out of each help entry
        ListEntry[] options = new ListEntry[helpers.length];
        for (int j = 0; j < helpers.length; j++) {
            // Entries are matched back by local name, not identity. Two help entries with the same
            // name both open when either is chosen, because the loop does not stop at the first
            // match.
            options[j] = ListOptions.createOption(helpers[j].getLocalName());
        }

        ViewHolder dialog = ui.showChoice(Messages.get(250), options);
        while (true) {
            ListEntry selectedOption = dialog.getSource().option;
            if (selectedOption == null) {
                return;
            }
            for (int i = 0; i < helpers.length; i++) {
                if (selectedOption.getText().equals(helpers[i].getLocalName())) {
                    ui.getDialogFactory().createDialog(helpers[i].getData()).show();
                }
            }
        }
    }
}
