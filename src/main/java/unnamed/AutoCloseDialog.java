package unnamed;

/**
 * Confirmation dialog that, once its exit handler has run, is closed by a timer after two seconds.
 */
public final class AutoCloseDialog extends ConfirmationDialog implements Runnable, TimedTask {
    /**
     * Set by the constructor, cleared in onExit after the timer is registered, so the close timer
     * is queued at most once per dialog.
     */
    private boolean autoClose;

    /**
     * Create a new dialog with the given title and content.
     *
     * @param title the dialog's title
     * @param text  the dialog's content
     */
    public AutoCloseDialog(final UiController ui, final String title, final String text) {
        this(ui, title, text, true);
    }

    public AutoCloseDialog(final UiController ui, final String title, final String text, final boolean autoClose) {
        super(ui, title, text, Messages.get(411), null, 2, 2);
        this.autoClose = autoClose;
    }

    // from TimedTask

    public void update() {
        // Unregisters itself first so the close fires only once, then hands run() to the UI
        // controller.
        AppController.getInstance().getTimerQueue().removeListener(this);
        ui.postRunnable(this);
    }

    public long getTime() {
        // Delay before closing, in milliseconds.
        return 2000;
    }

    // from ConfirmationDialog

    protected void onExit() {
        super.onExit();
        if (autoClose) {
            AppController.getInstance().getTimerQueue().addListener(this);
            // Later onExit calls must not re-register the timer.
            autoClose = false;
        }
    }

    // from Runnable

    public final void run() {
        this.isConfirmable();
    }
}
