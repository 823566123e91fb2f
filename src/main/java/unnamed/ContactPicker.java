/*
 * Runs a two-step contact choice dialog. The first step is a name choice that a pattern text field
 * filters. The second step is a number choice, opened only when the chosen name has several
 * numbers. Typing into the pattern field calls setStringValue, which filters the names at once and
 * registers this object on the app timer queue. The queue calls update, which waits until more
 * than a second has passed since the last edit. It then posts a ContactPickerTask through the
 * navigator to swap the choice's options, and unregisters.
 */
package unnamed;

public class ContactPicker extends ValueSetter implements TimedTask {

    private final UiController navigator;

    private final ContactBook contacts;

    private volatile long lastUpdate;

    private volatile String[] filteredNames;

    private ChoiceSetting namesChoice;

    public ContactPicker(UiController navigator, ContactBook contacts) {
        this.navigator = navigator;
        this.contacts = contacts;
    }

    public String pickNumber() {
        // Without loaded contacts, an info message is shown and null is returned instead of
        // opening the dialog.
        if (!contacts.isLoaded()) {
            navigator.showInfoById(450);
            return null;
        } else {
            TextFieldItem patternProperty = new TextFieldItem(761, "", 0xF);
            String[] options = contacts.getNames();
            // Stored in a field so that ContactPickerTask can later replace its options while the
            // dialog is open.
            namesChoice = new ChoiceSetting(448, options, 0);

            patternProperty.setChangeListener(this);
            if (navigator.confirmPropertiesById(448,
                    new PropertyList(patternProperty).add(namesChoice))) {
                String[] numbersByName =
                        contacts.findNumbers(namesChoice.getSelectedOption());
                // Zero numbers give null, and exactly one number is returned without a second
                // dialog. Only several numbers open a number choice titled with the chosen name.
                if (numbersByName.length == 0) {
                    return null;
                } else if (numbersByName.length == 1) {
                    return numbersByName[0];
                } else {
                    ChoiceSetting numbers = new ChoiceSetting(449,
                            numbersByName, 0);
                    if (navigator
                            .confirmProperties(namesChoice.getSelectedOption(),
                                    new PropertyList(numbers))) {
                        return numbers.getSelectedOption();
                    } else {
                        return null;
                    }
                }
            } else {
                return null;
            }
        }
    }

    public void setStringValue(String value) {
        AppController.getInstance().getTimerQueue().addListener(this);
        // Each edit restarts the one-second wait, so options are replaced only after typing pauses
        // for that long.
        lastUpdate = System.currentTimeMillis();
        filteredNames = contacts.findNames(value);
    }

    public void setFlag(boolean cancelled) {
    }

    public long getTime() {
        return 500;
    }

    public void update() {
        // Polled every time the queue calls update; with edits 300 ms apart, the difference never
        // exceeds 1000 and nothing is posted.
        if (System.currentTimeMillis() - lastUpdate > 1000) {
            navigator.postRunnable(new ContactPickerTask(this));
            AppController.getInstance().getTimerQueue().removeListener(this);
        }
    }

    /**
     * Package-level accessors through which ContactPickerTask reads the latest filtered names and
     * the names choice.
     */
    static String[] getFilteredNames(ContactPicker picker) {
        return picker.filteredNames;
    }

    static ChoiceSetting getNamesChoice(ContactPicker picker) {
        return picker.namesChoice;
    }
}
