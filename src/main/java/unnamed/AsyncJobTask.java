package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A dialog that runs a {@link ProgressTask} on a worker thread while the user sees its progress.
 * The worker runs the job once and hands the outcome to {@link #onResult(Command)}, which ends
 * the dialog's wait; {@link #doWork()} shows the dialog and returns whether the job succeeded.
 */
abstract class AsyncJobTask implements Task {

  protected final DialogFactory owner;

  protected final String title;

  protected final String text;

  protected final ProgressTask job;

  protected final Command selectCommand;

  protected final Command cancelCommand;

  /** The command that ended the dialog, set by {@link #doWork()}. */
  protected volatile Command currentCommand;

  /** The failure of the job, if it threw one. */
  protected volatile ProblemException error;

  private final Command doneCommand = new Command("", Command.OK, 0);

  AsyncJobTask(DialogFactory owner, String title, String text, ProgressTask job, Command selectCommand, Command cancelCommand) {
    this.owner = owner;
    this.title = title;
    this.text = text;
    this.job = job;
    this.selectCommand = selectCommand;
    this.cancelCommand = cancelCommand;
  }

  /**
   * Shows the dialog, runs the job and waits for it or for the user.
   *
   * @return true if the job finished successfully
   */
  public abstract boolean doWork();

  /**
   * Ends the dialog's wait with the given command.
   */
  protected abstract void onResult(Command cmd);

  /**
   * Runs the job once on the worker thread.
   */
  public boolean performTask() {
    Command result;
    try {
      if (job.execute()) {
        result = selectCommand != null ? selectCommand : doneCommand;
      } else {
        result = cancelCommand;
      }
    } catch (ProblemException e) {
      error = e;
      result = cancelCommand;
    }
    if (currentCommand == null) {
      onResult(result);
    }
    return false;
  }

  /**
   * @return true if the dialog ended because the job succeeded; a job failure is shown to the user.
   */
  protected boolean handleResult(Command cmd) {
    final ProblemException e = error;
    if (e != null) {
      DialogFactory.getUi(owner).handleException(e);
      return false;
    }
    return cmd != null && cmd != cancelCommand;
  }
}
