/*
 * Runs a ProgressTask behind a progress screen. The constructor builds the screen from the factory
 * and makes it the job's listener. doWork shows the screen with a Worker on the application task
 * queue and passes the chosen command to handleResult. onResult forwards a command to the screen
 * host as if it came from that screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;

class BgTaskDialog extends AsyncJobTask {
    private DisplayableProvider progress;
    private final DialogFactory owner;

    public BgTaskDialog(DialogFactory owner, String title, String text, ProgressTask job, Command selectCommand, Command cancelCommand, UiFactory factory) {
        super(owner, title, text, job, selectCommand, cancelCommand);
        this.owner = owner;
        this.progress = factory.createDisplayableProvider(title, text, cancelCommand);
        job.setListener(this.progress);
    }

    public boolean doWork() {
        Command result = null;
        try {
            result = DialogFactory.getUi(this.owner).showPrioritizedWithWorker(new DisplayableEntry(this.progress.getDisplayable()), new Worker(this, "BgTask", AppController.getInstance().getTaskQueue()));
        } catch (MarkerException e) {
            // A MarkerException cancels the job before it is rethrown.
            this.job.cancel();
            throw e;
        }
        return handleResult(result);
    }

    protected void onResult(Command cmd) {
        DialogFactory.getUi(this.owner).getScreenHost().commandAction(cmd, this.progress.getDisplayable());
    }
}
