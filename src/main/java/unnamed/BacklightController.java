/*
 * Drives a BaseScreen light keeper from a numeric state. setState stores the state and calls
 * applyState. For state 1, applyState calls onKey and create. For state 2 it calls render, and for
 * any other state it calls destroy; both of these cases then call scheduleCheck. scheduleCheck
 * re-creates the light and cancels any timer while state is 2; in state 0 it calls schedule.
 * schedule registers this object on the app timer queue once while pending is set. The queue later
 * calls update, which finishes the render or destroy and unregisters.
 */
package unnamed;

public final class BacklightController implements TimedTask, Pausable {

    /**
     * 0, 1 and 2 are the values tested below; getTime and update treat 0 apart from any other
     * value that is not 2.
     */
    private volatile int state;

    private volatile boolean pending;

    /**
     * True while this object sits on the timer queue; schedule and update change it under the
     * object's lock, while scheduleCheck clears it without the lock.
     */
    private volatile boolean scheduled;

    private int value;

    private final BaseScreen lightKeeper;

    private volatile boolean paused;

    public BacklightController(BaseScreen lightKeeper) {
        this.lightKeeper = lightKeeper;
    }

    public void applyState() {
        switch (state) {
            case 1: {
                lightKeeper.onKey(value);
                lightKeeper.create();
                pending = true;
                break;
            }
            case 2: {
                lightKeeper.render();
                pending = false;
                scheduleCheck();
                break;
            }
            default: {
                lightKeeper.destroy();
                pending = false;
                scheduleCheck();
                break;
            }
        }
    }

    public void scheduleCheck() {
        if (state != 1) {
            pending = true;
            lightKeeper.create();
            if (isActive()) {
                scheduled = false;
                AppController.getInstance().getTimerQueue().removeListener(this);
            }
            if (state == 0) {
                schedule();
            }
        }
    }

    public long getTime() {
        // Reported to the timer queue through TimedTask: 9000 in state 0, 19000 in any other
        // state.
        return state == 0 ? 9000 : 19000;
    }

    public synchronized void update() {
        if (scheduled) {
            if (isActive()) {
                lightKeeper.render();
                pending = false;
            } else if (state == 0) {
                lightKeeper.destroy();
                pending = false;
            }
            scheduled = false;
        }
        // Runs even when scheduled was already false, so every callback leaves this object off the
        // queue.
        AppController.getInstance().getTimerQueue().removeListener(this);
    }

    public synchronized void schedule() {
        // Prevents a second registration while one is armed; with pending false nothing is armed
        // at all.
        if (!scheduled && pending) {
            scheduled = true;
            AppController.getInstance().getTimerQueue().addListener(this);
        }
    }

    public void setState(int state) {
        this.state = state;
        applyState();
    }

    public boolean isActive() {
        return state == 2;
    }

    public int getState() {
        return state;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        lightKeeper.onKey(this.value);
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void releaseLight() {
        lightKeeper.reset();
    }

    public void onPause() {
        lightKeeper.onPause();
        paused = true;
    }

    public void onResume() {
        // Only the first resume after a pause replays the state into the light keeper; further
        // calls without a new pause do nothing.
        if (paused) {
            lightKeeper.onResume();
            applyState();
            paused = false;
        }
    }
}
