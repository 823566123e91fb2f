/*
 * Before passing a command on to the parent screen, stores the close-confirmation setting as the
 * inverse of the first choice's selection state.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

class CloseConfirmListener implements CommandListener {
	private final UiController parentScreen;
	private final ChoiceGroup choices;
	private final SettingsStore settings;
	
	CloseConfirmListener(UiController parent, ChoiceGroup cg, SettingsStore s) {
		this.parentScreen = parent;
		this.choices = cg;
		this.settings = s;
	}
	
	public void commandAction(Command c, Displayable d) {
		// The one-slot array fits only a single-entry group, because `getSelectedFlags` rejects an
		// array shorter than the group.
		boolean[] b = new boolean[1];
		choices.getSelectedFlags(b);
		// A checked first entry stores `false` and an unchecked one stores `true`.
		settings.setBoolean("settings.other.close_confirm", !b[0]);
		parentScreen.commandAction(c, d);
	}

}
