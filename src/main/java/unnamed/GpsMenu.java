/*
 * Shows a GPS settings menu with two options, device search and auto-connect, and acts on the
 * choice in a loop until the dialog's source holds no option. Auto-connect opens a checkbox dialog
 * bound to the "user.auto_gps" setting in the session's registry.
 */
package unnamed;

import java.util.Vector;

public class GpsMenu extends BaseScreen2 {
    public GpsMenu(AppController context) {
        super(context);
    }

    public void refresh() {
        ListEntry deviceSearchOption = ListOptions.createOption(624);
        ListEntry autoConnectOption = ListOptions.createOption(30);
        ListEntry trackerOption = null;

        Vector optVector = new Vector();
        optVector.addElement(deviceSearchOption);
        optVector.addElement(autoConnectOption);

        ListEntry[] options = new ListEntry[optVector.size()];
        optVector.copyInto(options);

        ViewHolder dialog = ui.showChoice(Messages.get(627), options);

        // Each pass rereads the dialog's current option. Null ends the method, device search shows
        // help and loops again, and auto-connect opens its own dialog.
        for (; ; ) {
            ListEntry selectedOption = dialog.getSource().option;

            if (selectedOption == null) {
                return;
            } else if (selectedOption == deviceSearchOption) {
                ui.showHelpAlert("", Messages.get(629), "gps-receiver");
                continue;
            } else if (selectedOption == autoConnectOption) {
                showAutoConnectDialog();
            }
        }
    }



    private void showAutoConnectDialog() {
        SettingsStore registry = context.getSession().getUserPointsRegistry();

        // The checkbox starts from the stored value, or true if none is stored.
        CheckBoxItem autoGpsConnection = new CheckBoxItem(30, 470, registry.getBoolean("user.auto_gps", true));
        autoGpsConnection.setHelpId(31);

        // The setting is written back only when the user confirms, so cancelling keeps the old
        // value.
        if (ui.confirmProperties(Messages.get(627) + " > " +Messages.get(30), new PropertyList(autoGpsConnection))) {
            autoGpsConnection.storeTo(registry, "user.auto_gps");
        }
    }
}
