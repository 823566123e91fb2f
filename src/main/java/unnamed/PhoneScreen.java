package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Shows the phone number of a point of interest and calls it on request.
 */
class PhoneScreen implements Refreshable2 {
  private final DialogFactory owner;
  private final PoiPoint poi;
  private final Command cancelCommand;

  PhoneScreen(DialogFactory owner, PoiPoint poi, Command cancelCommand) {
    this.owner = owner;
    this.poi = poi;
    this.cancelCommand = cancelCommand;
  }

  public void refresh() {
    String number = poi.getPhoneNumber();
    // Falls back to the area number when the POI has no number of its own.
    if (number == null || number.length() == 0) {
      number = poi.getAreaPhoneNumber();
    }
    // With neither number, no dialog is shown.
    if (number == null || number.length() == 0) {
      return;
    }
    Command callCommand = new Command(Messages.get(247), Command.ITEM, 1);
    TextBase dialog = owner.createCommandDialog(poi.getPoiName(), number, null, cancelCommand,
        new Command[] {callCommand});
    dialog.show();
    // Only the call command dials. Cancel or any other command leaves without calling.
    if (dialog.getCommand() == callCommand) {
      AppController.getInstance().call(number);
    }
  }
}
