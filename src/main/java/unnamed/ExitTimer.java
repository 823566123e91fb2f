package unnamed;


final class ExitTimer implements Runnable {
    private final AppController app;

    private ExitTimer(AppController app) {
        this.app = app;
    }

    public void run() {
        try {
            Thread.sleep(25000);

            AppController.getMidlet(app).notifyDestroyed();
        } catch (InterruptedException e) {}
    }

    ExitTimer(AppController app, Object marker) {
        this(app);
    }
}
