/*
 * Shows a modal text screen with the current position, or a waiting message when none is known,
 * and updates that text from location events while it is visible. The constructor builds the
 * screen and its TextState model. refresh starts the GPS, registers this object as a listener,
 * blocks in showDelegate until a command is chosen and then always unregisters. Position updates
 * rewrite the shared buffer and push it into the TextState.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class GpsWaitScreen implements RouteEventListener, Refreshable2 {

   private final TextState text;

   private final Command okCommand;

   private TouchDispatcher screen;

   private StringBuffer buffer;

   private boolean unknownPosition;

   private final DialogFactory host;

   public GpsWaitScreen(DialogFactory host, GeoPoint coordinates) {
      this.host = host;
      buffer = new StringBuffer();
      text = new TextState();

      if (coordinates != null) {
         buffer.append(Messages.get(86)).append('\n');
         buffer.append(coordinates.getLabel());
         unknownPosition = false;
      }
      else {
         buffer.append(Messages.get(752));
         unknownPosition = true;
      }

      text.setText(buffer.toString());

      okCommand = new Command(Messages.get(247), Command.ITEM, 0);
      TextListView textView = new TextListView(host.getUi());
      textView.setModel(text);
      textView.setListener(new PointerHandler(this, host.getUi(), host));

      screen = DialogFactory.buildContentScreenStatic(host, Messages.get(59), okCommand, host.getUi().createCancelCommand(), null, textView);
   }

   public void refresh() {
      PositionSource locationProvider = AppController.getInstance().getMapModel();

      // If the GPS cannot be started, its error message is shown and no screen is displayed.
      try {
         locationProvider.getGpsFacade().ensureRunning();
      }
      catch (ProcessException e) {
         host.getUi().showInfo(e.getMessage());
         return;
      }

      screen.setFullScreen(true);
      locationProvider.addListener(this);

      try {
         Command selectedCommand = host.getUi().showDelegate(screen);
         // Only the OK command leads to the call; cancel or any other result just closes the
         // screen.
         if (selectedCommand == okCommand) {
            AppController.getInstance().call("112");
         }
      }
      finally {
         // Runs even if showDelegate throws, so no listener is left registered on the map model.
         locationProvider.removeListener(this);
      }
   }

   public void onPointSelected(boolean isNew, GeoPoint position, float fCourse, float fSpeed, GpsReceiver source) {
      // Replaces the text on the first known position, and after that only when the event marks
      // the point as new; null positions are ignored.
      if ((unknownPosition || isNew) && position != null) {
         unknownPosition = false;
         buffer.setLength(0);
         buffer.append(Messages.get(86)).append('\n');
         buffer.append(position.getLabel());
         text.setText(buffer.toString());
      }
   }

   public void onDataReady(PlaceInfo location) {
      // ignore
   }

   public void onIndexSelected(int eventCode, GpsReceiver source) {
      if (eventCode == 5) {
         text.setText(Messages.get(752));
      }
   }

   public void onNameSelected(String data, GpsReceiver source) {
      // ignore
   }

   static Command getOkCommand(GpsWaitScreen owner) {
      return owner.okCommand;
   }

   static TouchDispatcher getScreen(GpsWaitScreen owner) {
      return owner.screen;
   }

   static DialogFactory getHost(GpsWaitScreen owner) {
      return owner.host;
   }
}
