/*
 * Callbacks a job runner makes around a ProgressTask: before it starts, on finish, on a reported
 * problem, and on failure.
 */
package unnamed;

public interface JobListener extends TitleListener {

	public abstract boolean onJobStarting(ProgressTask job);

	public abstract void onJobFinished(ProgressTask job, boolean result);

	public abstract void onJobErrorReported(ProgressTask job,
			ProblemException e);

	public abstract void onJobFailed(ProgressTask job, Throwable t);

}
