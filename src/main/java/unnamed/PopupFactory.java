/*
 * Turns popup descriptions into screens: readPopups loads a property bag from the stream, wraps
 * each entry of its msgs array as a RouteOption and passes it to createPopup. createPopup builds
 * one command per response, maps each command to a MessageResponse that keeps the response index,
 * and wraps a command dialog with that mapping in a CommandBindingScreen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class PopupFactory {
  
  /**
   * Any load failure returns null rather than a partly filled array.
   */
  public PopupScreen[] readPopups(final DataInputStream input) {
    PopupScreen[] commandsScreen = null;
    try {
      final PropertyBag properties = PropertyBag.load((InputStream)input);
      final ResourceLoader[] packedProperties = properties.getObjectArray("msgs");
      commandsScreen = new PopupScreen[packedProperties.length];
      for (int i = 0; i < commandsScreen.length; ++i) {
        PropertyBag.log("POPUPS", (PropertyBag)packedProperties[i]);
        final RouteOption m = new RouteOption((PropertyBag)packedProperties[i]);
        commandsScreen[i] = this.createPopup(m);
      }
    } catch (InstantiationException ex) {
      commandsScreen = null;
    } catch (IOException ex2) {
      commandsScreen = null;
    }
    return commandsScreen;
  }
  
  public StepHandler createResponse(final String messageCode, final String responseCode) {
    return new IdentityMessage(this, messageCode, responseCode);
  }
  
  public PopupScreen createPopup(final RouteOption popupPlan) {
    final Hashtable cmdMapping = new Hashtable();
    final AppController context = AppController.getInstance();
    final UiController ui = context.getUi();
    final int responseCount = popupPlan.getResponseCount();
    Command vAccept = null;
    Command vCancel = null;
    final Vector vVariants = new Vector();
    for (int i = 0; i < responseCount; ++i) {
      final ProviderDescriptor response = popupPlan.getResponse(i);
      Command cmd = null;
      // Trip type 0 becomes an OK command, 1 a CANCEL command and any other a SCREEN command; when
      // several responses share type 0 or 1, only the last reaches the dialog as accept or cancel,
      // but all of them stay in the mapping.
      switch (response.getTripType()) {
        case 0:
          cmd = new Command(response.getName(), 4, 0);
          vAccept = cmd;
          break;
        case 1:
          cmd = new Command(response.getName(), 3, 0);
          vCancel = cmd;
          break;
        default:
          cmd = new Command(response.getName(), 1, 0);
          vVariants.addElement(cmd);
          break;
      }
      // The callback keeps the response index, so a chosen command leads back to its entry in
      // popupPlan.
      final MessageResponse callback = new MessageResponse(this, popupPlan, i);
      cmdMapping.put(cmd, callback);
    }
    final Command[] vCommands = new Command[vVariants.size()];
    vVariants.copyInto(vCommands);
    final DialogFactory dialogs = ui.getDialogFactory();
    final TextBase queryDialog = dialogs.createCommandDialog("", popupPlan.getQuery(), vAccept, vCancel, vCommands);
    final Displayable queryScreen = queryDialog.getDisplayable();
    final PopupScreen commandsScreen = new CommandBindingScreen(this, queryScreen, popupPlan.getPrimaryCode(), cmdMapping, ui, context);
    return commandsScreen;
  }
  
}
