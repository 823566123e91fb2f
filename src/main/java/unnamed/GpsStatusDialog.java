/*
 * Shows a modal GPS status panel and, on its send command, sends the current position as a message
 * point when the receiver has a fix. refresh resets a GpsState, builds the panel around it, starts
 * the GPS facade, and registers itself as a position listener only while the dialog is shown.
 * Receiver callbacks do not touch the state directly; onPointSelected and onIndexSelected post
 * tasks to the UI with the values they read. The static getState accessor exposes the state to
 * code outside the instance.
 */
package unnamed;

import javax.microedition.lcdui.Command;

class GpsStatusDialog implements RouteEventListener, Refreshable2 {
        private final GpsState state;
        private final DialogFactory dialogFactory;

        GpsStatusDialog(DialogFactory dialogFactory) {
            this.dialogFactory = dialogFactory;
            this.state = new GpsState();
        }

        public void onDataReady(PlaceInfo retrieved) {
        }

        public void onPointSelected(boolean isNew, GeoPoint p, float fpCourse, float fpSpeed, GpsReceiver facade) {
            GeoPoint point = new GeoPoint(p);
            // All values are read from the facade on the calling thread and handed to the task,
            // which postRunnable runs later.
            short satellites = facade.getVisibleSatellitesNr();
            String raw = facade.getLastDiagnosticLine();
            long utcTime = facade.getRecentData().accuracy;
            DialogFactory.getUi(dialogFactory).postRunnable(new SetPacketTask(this, point, satellites, raw, utcTime));
        }

        public void onIndexSelected(int eventCode, GpsReceiver source) {
            DialogFactory.getUi(dialogFactory).postRunnable(new SetIntTask(this, eventCode));
        }

        public void onNameSelected(String data, GpsReceiver source) {
        }

        public void refresh() {
            AppController context = AppController.getInstance();
            // Each refresh resets the shared state to message 266 and event code 4 before the
            // panel is built.
            state.setDeviceName(Messages.get(266));
            state.setLastEventCode(4);
            GpsStatusPanel info = new GpsStatusPanel(DialogFactory.getUi(dialogFactory));
            info.setData(state);
            info.setListener(new ScrollListener(DialogFactory.getUi(dialogFactory)));
            PositionSource locationProvider = context.getMapModel();
            try {
                // If the facade cannot start, only the error text is shown and no dialog opens;
                // the listener is not yet registered, so nothing needs removing.
                locationProvider.getGpsFacade().ensureRunning();
            } catch (ProcessException e) {
                DialogFactory.getUi(dialogFactory).showInfo(e.getMessage());
                return;
            }
            Command sendCommand = new Command(Messages.get(353), 4, 0);
            TouchDispatcher cv = DialogFactory.buildContentScreenStatic(dialogFactory, Messages.get(211), sendCommand, DialogFactory.getUi(dialogFactory).createCancelCommand(), null, info);
            cv.setModal(true);
            // Registered after the screen is built; the finally block removes it whether
            // showDelegate returns or throws.
            locationProvider.addListener(this);
            try {
                Command selected = DialogFactory.getUi(dialogFactory).showDelegate(cv);
                if(selected == sendCommand) {
                    // Without a fix, dialog 752 is shown instead of sending.
                    if(locationProvider.getGpsFacade().isPositionFixed()) {
                        new MessagesScreen(context).sendPoint(new MapPoint(locationProvider.getGpsFacade().getRecentData().position));
                    } else {
                        dialogFactory.createDialogById(752).show();
                    }
                }
            } finally {
                locationProvider.removeListener(this);
            }
        }

        static GpsState getState(GpsStatusDialog dialog) {
            return dialog.state;
        }
    }
