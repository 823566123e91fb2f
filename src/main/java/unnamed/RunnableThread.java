/*
 * Runs one Worker on its own thread, dropping the field before calling it.
 */
package unnamed;

final class RunnableThread extends Thread {
  
  private Worker task;
  
  RunnableThread(final Worker task) {
    this.task = task;
  }
  
  public void run() {
    final Worker task = this.task;
    this.task = null;
    task.run();
  }
  
}
