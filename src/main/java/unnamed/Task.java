package unnamed;

/**
 * One step of work that a Worker thread repeats; false ends the worker.
 */
public interface Task
{
  boolean performTask();
}
