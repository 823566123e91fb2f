/*
 * Runnable that, when run, passes the stored screen to setDelegate on the delegate
 * UiController.peekCurrentDelegate returns for the owner.
 */
package unnamed;

class DeferredDispatch implements Runnable {
    private final Screen event;
    private final UiController owner;

    DeferredDispatch(UiController owner, Screen event) {
        this.owner = owner;
        this.event = event;
    }

    public void run() {
        UiController.peekCurrentDelegate(owner).setDelegate(event);
    }

}
