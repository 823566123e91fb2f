/*
 * Reentrant lock built on a FIFO queue of threads, guarded by the queue's own monitor. The thread
 * at the head of the queue owns the lock. lock enqueues the caller and waits, rechecking at least
 * every five seconds, until it reaches the head; a repeated lock by the owner only raises
 * holdCount. Each unlock lowers the count, and at zero it dequeues the owner and wakes the
 * waiters. unlockFor throws IllegalStateException unless given the owning thread.
 */
package unnamed;

import java.util.Vector;

public final class ReentrantMonitor {

    private final Vector queue = new Vector();

    private Thread owner;

    private int holdCount;

    public void lock() {
        final Thread current = Thread.currentThread();
        synchronized (queue) {
            if (owner != null && current.equals(owner)) {
                // Reentrance
                owner = current;
                ++holdCount;
                return;
            }
            queue.addElement(current);
            try {
                while (!current.equals(queue.firstElement())) {
                    queue.wait(5000L);
                }
            } catch (InterruptedException ex) {
                // An interrupted waiter leaves the queue so its entry cannot block the threads
                // behind it, then the InterruptedException is rethrown undeclared.
                queue.removeElement(current);
                throw sneakyThrow(ex);
            }
            owner = current;
            holdCount = 1;
        }
    }

    public void unlock() {
        unlockFor(Thread.currentThread());
    }

    /** lock() for callers that handle the interruption of the wait. */
    public void acquire() throws InterruptedException {
        lock();
    }

    public void release() {
        unlock();
    }

    public void unlockFor(final Thread owner) {
        synchronized (queue) {
            if (this.owner != owner || queue.firstElement() != owner) {
                throw new IllegalStateException();
            }
            if (--holdCount == 0) {
                this.owner = null;
                queue.removeElementAt(0);
                if (!queue.isEmpty()) {
                    queue.notifyAll();
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
