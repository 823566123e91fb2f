/*
 * Runnable posted by ContactPicker that, when run, replaces the names choice's options with the
 * picker's latest filtered names.
 */
package unnamed;

class ContactPickerTask implements Runnable {

    private final ContactPicker picker;

    ContactPickerTask(ContactPicker picker) {
        this.picker = picker;
    }

    public void run() {
        ContactPicker.getNamesChoice(picker).replaceOptions(ContactPicker.getFilteredNames(picker));
    }
}
