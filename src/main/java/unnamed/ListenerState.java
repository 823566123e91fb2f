/*
 * Pairs a timed task with the time it last fired, so a scheduler can decide when it is due again.
 * Two states are equal when their tasks are equal, whatever their fire times.
 */
package unnamed;

/**
 * Wraps a listener and tracks when it was last fired.
 */
public class ListenerState {
    private final TimedTask listener;
    private long lastFireTime;

    public ListenerState(TimedTask listener) {
        this(listener, false);
    }

    public ListenerState(TimedTask listener, boolean waitForFire) {
        this.listener = listener;
        // With waitForFire the task counts as just fired, so its next run is a full interval away;
        // otherwise 0 makes it look overdue at once.
        this.lastFireTime = waitForFire ? System.currentTimeMillis() : 0;
    }

    public TimedTask getListener() {
        return listener;
    }

    public long getLastFireTime() {
        return lastFireTime;
    }

    public void setLastFireTime(long lastFireTime) {
        this.lastFireTime = lastFireTime;
    }

    /**
     * Compares only the wrapped listeners, so a lookup by a new ListenerState finds an existing
     * entry with any fire time.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ListenerState) {
            ListenerState listenerState = (ListenerState)obj;
            return listener.equals(listenerState.getListener());
        } else {
            return false;
        }
    }

}
