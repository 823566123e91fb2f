package unnamed;

/**
 * A worker that shows the user an alert for a failure of its task.
 */
public abstract class ErrorAlertWorker extends Worker
{
  public ErrorAlertWorker(String name, ThreadPool pool)
  {
    super(name, pool);
  }

  /**
   * Shows the failure in an alert; the worker then stops, as a plain Worker does.
   */
  protected boolean exceptionHandler(Throwable t)
  {
    if (t instanceof ProblemException)
    {
      AppController.getInstance().getUi().handleException((ProblemException) t);
    }
    else
    {
      AppController.getInstance().getUi().showExceptionMessage(t.getMessage(), t);
    }
    return false;
  }
}
