/*
 * Shows a choice list of three settings screens and refreshes whichever one is chosen, repeating
 * until no option is selected.
 */
package unnamed;

import java.util.Vector;

public class OptionsMenu extends BaseScreen2 {
    public OptionsMenu(AppController scr) {
        super(scr);
    }

    public void refresh() {
        Vector optVector = new Vector();
        optVector.addElement(ListOptions.createOption(676, new PoiSettingsScreen(context)));
        optVector.addElement(ListOptions.createOption(278, new LandscapeMenu(context)));
        optVector.addElement(ListOptions.createOption(290, new MapSettingsScreen(context)));
        ListEntry[] options = new ListEntry[optVector.size()];
        optVector.copyInto(options);
        ViewHolder dialog = ui.showChoice(Messages.get(631), options);

        // keep offering the options until the dialog is cancelled
        for (; ; ) {
            ListEntry selectedOption = dialog.getSource().option;
            // A null option is the only way out of the loop.
            if (selectedOption == null) {
                return;
            }
            Object value = selectedOption.getValue();
            // Values that are not Refreshable2 are skipped, and the loop reads the dialog's option
            // again.
            if (value instanceof Refreshable2) {
                ((Refreshable2) value).refresh();
            }
        }
    }
}
