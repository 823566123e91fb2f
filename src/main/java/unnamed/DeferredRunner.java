/*
 * Runnable that, when run, hands its stored controller to AppController.shutdownFrom; the marker
 * argument of the package constructor is not kept.
 */
package unnamed;

final class DeferredRunner
        implements Runnable {
    private DeferredRunner(AppController target) {
        this.target = target;
    }

    DeferredRunner(AppController target, Object marker) {
        this(target);
    }

    public void run() {
        AppController.shutdownFrom(target);
    }

    private final AppController target;
}
