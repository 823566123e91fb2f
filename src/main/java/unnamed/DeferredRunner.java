package unnamed;

final class DeferredRunner
        implements Runnable {
    private DeferredRunner(AppController target) {
        this.target = target;
    }

    public void run() {
        AppController.shutdownFrom(target);
    }

    private final AppController target;
}
