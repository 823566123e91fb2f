package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * The host of the screens on the phone's {@link Display}. A flow shows a screen and waits for its
 * command ({@link #awaitScreen}); pop-ups ({@link PopupScreen}: server messages, notices) queue
 * by priority and are shown over the awaited screen once the host is active and verbose. A pop-up
 * that leaves a {@link ControlMarker} ends the newest wait with a {@link MarkerException} carrying
 * it, which the menu thread acts on.
 */
public class AlertDispatcher implements CommandListener, ItemCommandListener {
  private final Display display;

  /** The screens waited for, the newest last. */
  private final Vector waits = new Vector();

  /** Pop-ups not yet shown, highest priority first. */
  private final Vector alerts = new Vector();

  private PopupScreen shownAlert;

  private boolean active;

  private boolean verbose = true;

  public AlertDispatcher(Display display) {
    this.display = display;
  }

  static Display getDisplay(AlertDispatcher dispatcher) {
    return dispatcher.display;
  }

  /** Runs the task on the user-interface thread. */
  public void runLater(Runnable runnable) {
    display.callSerially(runnable);
  }

  /**
   * Shows the screen, starts the worker if any, and waits until a command is given on the screen.
   *
   * @return the command that ended the wait
   */
  public Command awaitScreen(ScreenRequest request, Worker worker) {
    // The wait is queued before showCurrent runs, so its screen becomes the one shown unless a
    // pop-up is up.
    final Wait wait = new Wait(request.getDisplayable());
    synchronized (this) {
      waits.addElement(wait);
    }
    showCurrent();
    if (worker != null) {
      worker.start();
    }
    try {
      synchronized (this) {
        // The loop re-checks after each wakeup, because notifyAll wakes every waiting flow, not
        // only the one whose screen got the command.
        while (wait.command == null && wait.marker == null) {
          try {
            wait();
          } catch (InterruptedException e) {
            // An interrupt ends the wait early, and null may then be returned as the command.
            break;
          }
        }
      }
    } finally {
      // Runs even when the wait ends abnormally, so a finished screen never stays queued and the
      // previous one comes back.
      synchronized (this) {
        waits.removeElement(wait);
      }
      showCurrent();
    }
    // A command takes precedence over a marker that arrived for the same wait.
    if (wait.command == null && wait.marker != null) {
      // The MarkerException leaves the method without being declared.
      throw AlertDispatcher.<RuntimeException>sneakyThrow(new MarkerException(wait.marker));
    }
    return wait.command;
  }

  /** A command given on a shown screen: ends the wait on it, or acts on the pop-up shown. */
  public void commandAction(Command command, Displayable displayable) {
    PopupScreen alert = null;
    synchronized (this) {
      // A command on the shown pop-up clears it, so showCurrent can bring up the next one.
      if (shownAlert != null && shownAlert.getDisplayable() == displayable) {
        alert = shownAlert;
        shownAlert = null;
      } else {
        // The newest wait is searched first, and a command from a screen nobody waits for is
        // dropped.
        for (int i = waits.size() - 1; i >= 0; --i) {
          final Wait wait = (Wait) waits.elementAt(i);
          if (wait.displayable == displayable) {
            wait.command = command;
            notifyAll();
            return;
          }
        }
        return;
      }
    }
    // The pop-up handles its command outside the lock, so other threads on this monitor are not
    // held up meanwhile.
    alert.commandAction(command, displayable);
    final ControlMarker marker = alert.getMarker();
    synchronized (this) {
      // Only the newest wait gets the marker, and with no wait it is dropped.
      if (marker != null && !waits.isEmpty()) {
        ((Wait) waits.lastElement()).marker = marker;
        notifyAll();
      }
    }
    showCurrent();
  }

  /** A command of an item of the awaited screen ends the wait like a command of the screen. */
  public void commandAction(Command command, Item item) {
    synchronized (this) {
      // Item commands are ignored while a pop-up covers the screen.
      if (shownAlert == null && !waits.isEmpty()) {
        ((Wait) waits.lastElement()).command = command;
        notifyAll();
      }
    }
  }

  /** Gives the command on the screen later, on the user-interface thread. */
  public void dispatchCommand(Command command, Screen screen) {
    runLater(new CommandRunnable(this, screen, command));
  }

  public void addCommand(Command command, Screen screen) {
    dispatchCommand(command, screen);
  }

  public void bindCommand(Command command, Screen screen) {
    dispatchCommand(command, screen);
  }

  public void setSelectCommand(Command command, Screen screen) {
    dispatchCommand(command, screen);
  }

  public void showDialog(Command command, Screen screen) {
    dispatchCommand(command, screen);
  }

  /** Queues a notice to be shown as a pop-up with the given priority. */
  public void showDialog(Displayable displayable, byte priority) {
    show(new PopupScreen(displayable, priority));
  }

  /** Queues a pop-up; it is shown when no pop-up of a higher or the same priority is before it. */
  public void show(PopupScreen alert) {
    synchronized (this) {
      int i = 0;
      // Using >= places the new pop-up after those of equal priority, so equal priorities show in
      // arrival order.
      while (i < alerts.size() && ((PopupScreen) alerts.elementAt(i)).getPriority() >= alert.getPriority()) {
        ++i;
      }
      alerts.insertElementAt(alert, i);
    }
    showCurrent();
  }

  public void enqueueAlert(PopupScreen alert) {
    show(alert);
  }

  /** Shows the alert at once over the current screen, which comes back when it is dismissed. */
  public void showAlert(Alert alert, byte priority) {
    final Displayable current = display.getCurrent();
    if (current != null && !(current instanceof Alert)) {
      // MIDP does not allow an Alert as the screen to return to, so another Alert is simply
      // replaced.
      display.setCurrent(alert, current);
    } else {
      display.setCurrent(alert);
    }
  }

  /** Pop-ups wait until the host is active (the main menu runs). */
  public void setActive(boolean active) {
    synchronized (this) {
      this.active = active;
    }
    showCurrent();
  }

  /** While not verbose, pop-ups wait in the queue. */
  public void setVerbose(boolean verbose) {
    synchronized (this) {
      this.verbose = verbose;
    }
    showCurrent();
  }

  private void showCurrent() {
    Displayable next = null;
    synchronized (this) {
      // Only one pop-up is shown at a time, and only while the host is both active and verbose.
      if (shownAlert == null && active && verbose && !alerts.isEmpty()) {
        shownAlert = (PopupScreen) alerts.elementAt(0);
        alerts.removeElementAt(0);
        // Without this listener, the pop-up's commands would never reach commandAction.
        shownAlert.getDisplayable().setCommandListener(this);
      }
      if (shownAlert != null) {
        next = shownAlert.getDisplayable();
      } else if (!waits.isEmpty()) {
        next = ((Wait) waits.lastElement()).displayable;
      }
    }
    // The switch happens on the user-interface thread, outside the lock.
    if (next != null) {
      runLater(new ScreenRunnable(this, next));
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> T sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }

  /** A screen being waited for and what ended the wait. */
  private static final class Wait {
    final Displayable displayable;

    Command command;

    ControlMarker marker;

    Wait(Displayable displayable) {
      this.displayable = displayable;
    }
  }
}
