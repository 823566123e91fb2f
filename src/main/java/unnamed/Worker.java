/*
 * Runs a task repeatedly on its own thread until the task returns false, the exception handler
 * declines to continue, or the worker is killed. Control state is guarded by monitor. setDelay
 * sets the pause between iterations, pauseWorker and resumeWorker hold and release the loop,
 * runOnce lets one iteration through while paused, and killWorker ends the loop and waits for the
 * thread. The work comes from performTask, which forwards to a delegate. A worker built with a
 * pool registers in it at construction and unregisters through removeFromPool.
 */
package unnamed;

public class Worker implements Task {
  protected final Object monitor = new Object();
  private ThreadPool pool;
  private volatile boolean finishJob;
  protected volatile boolean stop;
  private int waitDelay;
  private int pendingIterations;
  protected final String name;
  private final RunnableThread myself;
  private final Task delegate;

  public Worker(String name) {
    this(name, null);
  }

  public Worker(String name, ThreadPool pool) {
    this(null, name, pool);
  }

  public Worker(Task delegate, String name, ThreadPool pool) {
    // The name combines the given name, Object's identity string and, when pooled, the pool
    // description.
    this.name = "[thread: " + name + ", " + super.toString() + (pool != null ? (", " + pool.description) : "") + "]";
    // Registration happens in the constructor, so a pooled worker is in the pool before start is
    // called.
    if(pool != null)
      pool.addThread(this);
    waitDelay = 0;
    finishJob = false;
    stop = false;
    this.pool = pool;
    pendingIterations = 0;
    this.delegate = delegate;
    this.myself = new RunnableThread(this);
  }

  final void run() {
    while(finishJob == false) {
      synchronized(monitor) {
        // The pause check runs only at the top of each iteration, so pauseWorker takes effect
        // after the current task returns.
        if(stop && !finishJob)
          try {
            // while paused, a pending runOnce() request lets one iteration through
            if(pendingIterations > 0)
              --pendingIterations;
            else {
              monitor.wait();
              // After a wake-up, a pending request is consumed if there is one; a resume or kill
              // wake-up proceeds without one.
              if(pendingIterations > 0)
                --pendingIterations;
            }
          } catch(InterruptedException e) {
            // An interrupt while paused ends the loop at once.
            finishJob = true;
            return;
          }
        if(finishJob) {
          removeFromPool();
          return;
        }
      }
      try {
        // A false result from the task ends the worker.
        if(!performTask()) {
          finishJob = true;
          removeFromPool();
          return;
        }
      } catch(Throwable t) {
        try {
          // The default handler returns false, so any throwable stops the worker unless a subclass
          // overrides exceptionHandler.
          if(!exceptionHandler(t)) {
            finishJob = true;
            removeFromPool();
            return;
          }
        } catch(Throwable x) {
          // An exception thrown by the handler itself also ends the loop.
          removeFromPool();
          return;
        }
      }
      synchronized(monitor) {
        // The delay is skipped when paused or zero; notifyAll from resumeWorker, runOnce or
        // killWorker can cut the wait short.
        if(!stop && waitDelay > 0) {
          try {
            monitor.wait(waitDelay);
          } catch(InterruptedException e) {
            finishJob = true;
            return;
          }
          if(finishJob) {
            removeFromPool();
            return;
          }
        }
      }
    }
  }

  private void removeFromPool() {
    if(pool != null) {
      pool.removeThread(this);
      // Clearing pool makes later calls do nothing.
      pool = null;
    }
  }

  protected boolean exceptionHandler(Throwable t) {
    return false;
  }

  public void setDelay(int newDelay) {
    synchronized(monitor) {
      waitDelay = newDelay;
    }
  }

  public void pauseWorker() {
    synchronized(monitor) {
      stop = true;
    }
  }

  public boolean isPaused() {
    synchronized(monitor) {
      return stop;
    }
  }

  public void resumeWorker() {
    synchronized(monitor) {
      stop = false;
      monitor.notifyAll();
    }
  }
  
  public final void killWorker() {
    synchronized(monitor) {
      finishJob = true;
      // Clearing stop and notifying wakes a paused loop, which then sees finishJob and exits.
      stop = false;
      // On the worker's own thread, the notify and join are skipped, because a thread joining
      // itself would never return.
      if(isCurrent() == false)
        monitor.notifyAll();
    }
    try {
      if(isCurrent() == false)
        myself.join();
    } catch(InterruptedException e) {
    } finally {
      removeFromPool();
    }
  }
  
  public void runOnce() {
    synchronized(monitor) {
      // Requests add up: two calls made while paused let two iterations run.
      pendingIterations++;
      monitor.notifyAll();
    }
  }

  public boolean performTask() {
    // With no delegate and no override, the first iteration ends the loop.
    if(delegate != null)
      return delegate.performTask();
    else
      return false;
  }

  public String toString() {
    return name;
  }

  protected final boolean isFinished() {
    return finishJob;
  }

  public boolean isAlive() {
    return myself.isAlive();
  }

  public void setPriority(int max_priority) {
    myself.setPriority(max_priority);
  }

  public void start() {
    myself.start();
  }

  public boolean isCurrent() {
    // True only when the calling thread is this worker's own thread object.
    return myself == Thread.currentThread();
  }

}
