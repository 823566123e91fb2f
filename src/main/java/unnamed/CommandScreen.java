/*
 * Dialog whose displayable is an option screen that the given UiFactory builds from the options,
 * commands, shortcuts and notify flag. The cancel command also goes to the CommandDialog
 * constructor, and getKey returns the constant -128.
 */
package unnamed;

import javax.microedition.lcdui.Command;

class CommandScreen extends CommandDialog {

  private final DialogFactory  ui;

  public CommandScreen(DialogFactory ui, OptionList options, Command ok1, Command cancel, Command advanced,
                       Command[] shortcuts, boolean notify, UiFactory displayableFactory1) {
    super(ui, cancel);
    this.ui = ui;

    displayable = displayableFactory1.createOptionScreen(options, ok1, cancel, advanced, shortcuts, notify, DialogFactory.getUi(ui));
  }

  public byte getKey() {
    return -128;
  }

}
