/*
 * Runs ProgressTask jobs one at a time on a Worker, taking them from a Vector whose monitor also
 * guards current. enqueue orders each job by type and then calls runOnce. performTask takes the
 * head, records it as current, runs it and reports the outcome to the JobListener. The cancel
 * methods cancel the running job and drop waiting entries.
 */
package unnamed;

import java.util.Vector;

/**
 * Task queue worker thread implementation (trip save operation is given the priority over all
 * other operations).
 */
public class TaskQueueWorker extends Worker {
    private final Vector queue = new Vector();
    private final JobListener listener;
    /**
     * Non-null only while a job taken by performTask is running, until a cancel method or the
     * job's end clears it.
     */
    private ProgressTask current;

    public TaskQueueWorker(JobListener listener, ThreadPool thread) {
        super(null, "MapWorker", thread);

        this.listener = listener;

        pauseWorker();
        start();
    }

    public boolean performTask() {
        ProgressTask job;

        synchronized (queue) {
            if (queue.isEmpty()) return true;

            // The head is removed and made current under one lock, so the cancel methods see a job
            // either in the queue or as current.
            current = (ProgressTask) queue.firstElement();
            queue.removeElementAt(0);
            job = current;
        }

        try {
            try {
                // When onJobStarting returns false, the job is dropped without a finished
                // callback.
                if (listener.onJobStarting(job)) {
                    boolean success;
                    job.setListener(listener);
                    success = job.execute();
                    listener.onJobFinished(job, success);
                }
            } catch (ProblemException e) {
                // ProblemException gets its own callback, and every other Throwable is reported as
                // a failure; either way, the worker goes on to the next job.
                listener.onJobErrorReported(job, e);
            } catch (Throwable t) {
                listener.onJobFailed(job, t);
            }
        } finally {
            synchronized (queue) {
                // Cleared even after an exception, so isBusy and getStatusText stop reporting a
                // job that has ended.
                current = null;
            }
        }

        return true;
    }

    public void enqueue(ProgressTask job) {
        try {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    queue.addElement(job);

                    return;
                }

                if (job instanceof TripSaver) {
                    // Only one waiting TripSaver is kept at the head. With [T1, A], enqueuing T2
                    // gives [T2, A]; with [A], it gives [T2, A].
                    if (queue.firstElement() instanceof TripSaver) {
                        queue.setElementAt(job, 0);
                    } else {
                        queue.insertElementAt(job, 0);
                    }
                } else if (job instanceof ResponseFetch) {
                    // Scans from the back for the last TripSaver or ResponseFetch. With [T, R1, A,
                    // B], enqueuing R2 inserts it at index 2, giving [T, R1, R2, A, B]; with no
                    // match, it is appended.
                    for (int i = queue.size(); i > 0; i--) {
                        ProgressTask next = (ProgressTask) queue.elementAt(i - 1);

                        if (next instanceof TripSaver || next instanceof ResponseFetch) {
                            queue.insertElementAt(job, i);

                            return;
                        }
                    }

                    queue.addElement(job);
                } else {
                    queue.addElement(job);
                }
            }
        } finally {
            // In a finally block, so the worker is woken even on the early returns above.
            runOnce();
        }
    }

    public boolean isPriorityRunning() {
        synchronized (queue) {
            return current instanceof TripSaver;
        }
    }

    /**
     * Returns true when a running TripSaver was cancelled, when one waiting at the head was
     * removed, or both.
     */
    public boolean cancelPriority() {
        boolean result = false;

        synchronized (queue) {
            if (current instanceof TripSaver) {
                current.cancel();
                current = null;
                result = true;
            }

            if (!queue.isEmpty() && queue.firstElement() instanceof TripSaver) {
                queue.removeElementAt(0);
                result = true;
            }
        }

        return result;
    }

    public void cancelAll() {
        synchronized (queue) {
            if (current != null) {
                current.cancel();
                current = null;
            }

            queue.removeAllElements();
        }
    }

    /**
     * Only map sync and trip save jobs count as busy; other running jobs do not.
     */
    public boolean isBusy() {
        ProgressTask job = current;

        if (job != null) {
            return job instanceof MapSyncTask || job instanceof TripSaver;
        } else {
            return false;
        }
    }

    /**
     * A message is returned only for map sync and map load jobs; no job, or any other job, gives
     * an empty string.
     */
    public String getStatusText() {
        ProgressTask job = current;

        if (job == null) {
            return "";
        } else if (job instanceof MapSyncTask) {
            return Messages.get(117);
        } else if (job instanceof MapLoader) {
            return Messages.get(755);
        } else {
            return "";
        }
    }
}
