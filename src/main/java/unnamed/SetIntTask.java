/*
 * Runnable that stores an integer as the last event code on a GPS status dialog's state when run.
 */
package unnamed;

class SetIntTask implements Runnable {
    private final int value;
    private final GpsStatusDialog target;

    SetIntTask(GpsStatusDialog target, int value) {
        this.target = target;
        this.value = value;
    }

    public void run() {
        GpsStatusDialog.getState(target).setLastEventCode(value);
    }
}
