/*
 * Shows live trip statistics in a modal dialog and keeps them current while it is open. refresh
 * registers this object with the app's timer queue, to which getTime reports 1000. Each update
 * snapshots the Odometer values and posts a StatsRunnable through the UI, so the model is filled
 * by the UI's runnable queue rather than the timer's caller. The reset command clears the track
 * and keeps the dialog open, any other result closes it, and the finally block always removes the
 * timer listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;

class TripSummaryUpdater implements Refreshable2, TimedTask {

    private final TripStatsModel progressDialog;

    private final Odometer tripStats;

    private final DialogFactory screen;

    TripSummaryUpdater(final DialogFactory screen) {
        this.screen = screen;
        this.progressDialog = new TripStatsModel();
        this.tripStats = AppController
                .getInstance().getSession().getWaypointStore();
    }

    public long getTime() {
        return 1000L;
    }

    public void update() {
        DialogFactory.getUi(screen).postRunnable(createUpdateTask());
    }

    private Runnable createUpdateTask() {
        final double totalDistance = this.tripStats.getDistance();
        final double userDistance = this.tripStats.getTrackDistance();
        final float currentSpeed = this.tripStats.getSpeed();
        final float averageSpeed = this.tripStats.getAverageSpeed(true);
        final float topSpeed = this.tripStats.getTrackAverageSpeed();
        final long totalTime = this.tripStats.getTrackTime(true);
        return new StatsRunnable(this, totalDistance, userDistance, currentSpeed,averageSpeed,topSpeed,totalTime);
    }

    public void refresh() {
        final AppController context = AppController.getInstance();
        try {
            // A failure to start the navigation layer is only shown as information; the dialog
            // still opens.
            context.getNavigationLayer().ensureRunning();
        } catch (final ProcessException e) {
            DialogFactory.getUi(screen).showInfo(e.getMessage());
        }
        final SpeedStatsView dialog =
                new SpeedStatsView(DialogFactory.getUi(screen));
        dialog.setModel(progressDialog);
        // One update runs directly so the dialog shows values before the first timer callback.
        createUpdateTask().run();
        final Command resetCommand =
                new Command(Messages.get(416), Command.SCREEN, 1);
        final TouchDispatcher canvas =
                DialogFactory.buildContentScreenStatic(screen,
                        Messages.get(422),
                        resetCommand, DialogFactory.getUi(screen).createCancelCommand(), null, dialog);
        final ListenerTimer timer = context.getTimerQueue();
        timer.addListener(this);
        try {
            canvas.setModal(true);
            while (true) {
                final Object selected = DialogFactory.getUi(screen).showDelegate(canvas);
                if (selected == resetCommand) {
                    this.tripStats.resetTrack();
                    continue;
                }
                break;
            }
        } finally {
            timer.removeListener(this);
        }
    }

    static TripStatsModel getStats(TripSummaryUpdater updater) {
        return updater.progressDialog;
    }
}
