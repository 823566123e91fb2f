/*
 * Shows a modal traffic statistics screen and keeps it current while open. refresh builds a list
 * bound to a DataUsage model and fills it once directly. It then registers with the timer queue,
 * whose callbacks post fresh snapshots to the UI through update. The timer registration lasts
 * exactly as long as the dialog loop, because the finally block removes it.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/*
 * Shows current network traffic stats to user.
 */
class TrafficStatsTask implements Refreshable2, TimedTask {
    private final DataUsage stats;
    private final NetworkTrafficMonitor manager;
    private final DialogFactory host;

    TrafficStatsTask(DialogFactory host) {
        this.host = host;
        this.stats = new DataUsage();
        this.manager = AppController.getInstance().getSession().getLocaleStore();
    }

    public void refresh() {
        StatisticsList transferView = new StatisticsList(DialogFactory.getUi(host));
        transferView.setModel(this.stats);
        transferView.setListener(new ScrollListener(DialogFactory.getUi(host))
                );
        Command resetCommand = new Command(Messages.get(416),
                Command.SCREEN, 1);
        TouchDispatcher canvas = DialogFactory.buildContentScreenStatic(host,
                Messages.get(643), resetCommand,
                DialogFactory.getUi(host).createCancelCommand(), null, transferView);
        // Fills the figures immediately instead of waiting for the first timer callback.
        createStatsUpdate(this.manager).run();
        ListenerTimer timer = AppController.getInstance()
                .getTimerQueue();
        timer.addListener(this);
        try {
            canvas.setModal(true);
            // Each reset command clears the counters and shows the dialog again; any other command
            // ends the loop.
            while (DialogFactory.getUi(host).showDelegate(canvas) == resetCommand)
            {
                this.manager.reset();
            }
        } finally {
            // Removing the listener in finally stops updates for a closed screen, even if showing
            // fails.
            timer.removeListener(this);
        }
    }

    public long getTime() {
        return 5000;
    }

    public void update() {
        // Reads the counters on the timer's call and hands the snapshot to the UI via postRunnable
        // rather than touching the view here.
        DialogFactory.getUi(host).postRunnable(createStatsUpdate(this.manager));
    }

    /**
     * All six figures are read at once, so the posted update shows values from one moment.
     */
    private Runnable createStatsUpdate(NetworkTrafficMonitor manager) {
        long currentIn = manager.getWindowInKb();
        long currentOut = manager.getWindowOutKb();
        long averageIn = manager.getAvgInKb();
        long averageOut = manager.getAvgOutKb();
        long totalIn = manager.getTotalInKb();
        long totalOut = manager.getTotalOutKb();
        return new StatsUpdate(
                this,
                currentIn, currentOut, averageIn, averageOut, totalIn, totalOut);
    }

    /**
     * Static accessor for a task's statistics model.
     */
    static DataUsage getStats(TrafficStatsTask task) {
        return task.stats;
    }
}
