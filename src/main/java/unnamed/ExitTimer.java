package unnamed;

import com.pellevio.Context$1;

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

    ExitTimer(AppController app, Context$1 marker) {
        this(app);
    }
}
