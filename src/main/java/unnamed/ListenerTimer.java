/*
 * Runs a background loop that, roughly every delay milliseconds, calls update on each registered
 * task whose own interval has passed. Registration and the loop share one Vector guarded by its
 * own monitor; the loop copies it under the lock and calls tasks outside it, so tasks can add or
 * remove listeners during an update. stopTimer clears the running flag, wakes the loop and waits
 * for the thread to end.
 */
package unnamed;

import java.util.Vector;

public class ListenerTimer extends Thread {
  
  private volatile boolean running;
  private final long delay;
  private final Vector listeners;
  
  public ListenerTimer(final long period) {
    super("Timer");
    this.running = true;
    this.listeners = new Vector();
    this.delay = period;
  }
  
  public void addListener(final TimedTask listener) {
    this.enqueue(new ListenerState(listener, true));
  }
  
  public void addDeferredListener(final TimedTask listener) {
    this.enqueue(new ListenerState(listener, false));
  }
  
  /**
   * Entries already present by ListenerState.equals are ignored; notify wakes the loop if it is
   * waiting on an empty list.
   */
  private void enqueue(final ListenerState listenerState) {
    synchronized (this.listeners) {
      if (!this.listeners.contains(listenerState)) {
        this.listeners.addElement(listenerState);
        this.listeners.notify();
      }
    }
  }
  
  public void removeListener(final TimedTask listener) {
    final ListenerState listenerState = new ListenerState(listener);
    this.listeners.removeElement(listenerState);
  }
  
  /**
   * Blocks until run returns; a thread sleeping between rounds sees the cleared flag only after
   * its sleep ends.
   */
  public void stopTimer() {
    this.running = false;
    synchronized (this.listeners) {
      this.listeners.notify();
    }
    try {
      this.join();
    } catch (InterruptedException ex) {}
  }
  
  public boolean hasListener(final TimedTask listener) {
    final ListenerState listenerState = new ListenerState(listener);
    return this.listeners.contains(listenerState);
  }
  
  /**
   * A task is due once strictly more than getTime milliseconds have passed since its last
   * successful update.
   */
  private boolean isDue(final ListenerState listenerState, final long timeNow) {
    final TimedTask listener = listenerState.getListener();
    return timeNow - listenerState.getLastFireTime() > listener.getTime();
  }
  
  private long lastNotifyTime = 0L;
  
  public void run() {
    long currentDelay = this.delay;
    while (this.running) {
      if (currentDelay > 0L) {
        try {
          Thread.sleep(currentDelay);
        } catch (InterruptedException ex) {}
      }
      ListenerState[] listenersCopy;
      synchronized (this.listeners) {
        // With nothing registered, waits in 5-second slices and returns as soon as running is
        // cleared.
        while (this.listeners.isEmpty()) {
          try {
            this.listeners.wait(5000L);
          } catch (InterruptedException ex2) {}
          if (!this.running) {
            return;
          }
        }
        listenersCopy = new ListenerState[this.listeners.size()];
        this.listeners.copyInto(listenersCopy);
      }
      final long t0 = System.currentTimeMillis();
      for (int i = 0; i < listenersCopy.length; ++i) {
        final ListenerState listenerState = listenersCopy[i];
        if (this.isDue(listenerState, t0)) {
          // A task that throws keeps its old fire time, so it is tried again next round, and it
          // never stops the loop.
          try {
            listenerState.getListener().update();
            listenerState.setLastFireTime(t0);
          } catch (Throwable t) {}
        }
      }
      final long t2 = System.currentTimeMillis();
      // Subtracts the time spent on updates, e.g. delay 1000 with 300 ms of work sleeps 700 next;
      // a zero or negative result skips the sleep.
      currentDelay = this.delay - (t2 - t0);
    }
  }
  
}
