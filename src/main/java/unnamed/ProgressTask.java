package unnamed;

/**
 * Wraps a long-running task's progress visualization.
 * <p>
 * </p>
 */
public abstract class ProgressTask implements TitleListener
{
    /**
     * Tells if the task was cancelled
     */
    protected volatile boolean cancelled = false;

    /**
     * Volatile so that a listener swapped by setListener is seen by the thread running the task.
     */
    private volatile TitleListener listener;

    /**
     * Constructs new task with specified {@link TitleListener}
     * 
     * @param progressCtl associated {@link TitleListener} to receive notifications about the
     *        task's progress
     */
    public ProgressTask(final TitleListener progressCtl)
    {
        listener = progressCtl;
    }

    /**
     * Constructs new task without associating a {@link TitleListener}
     * 
     * @see #ProgressTask(TitleListener)
     */
    public ProgressTask()
    {
        this(null);
    }

    /**
     * Actually executes this task
     * 
     * @throws ProblemException
     */
    public abstract boolean execute() throws ProblemException;

    /**
     * Cancels this {@link ProgressTask} by setting internal {@code cancelled} flag so processing
     * methods can detect it and terminate execution
     */
    public synchronized void cancel()
    {
        cancelled = true;
    }

    public final void setListener(final TitleListener progressCtl)
    {
        listener = progressCtl;
    }

    /**
     * Each forwarder reads the listener into a local once, so a concurrent setListener(null)
     * cannot cause a NullPointerException between the check and the call. With no listener the
     * call does nothing.
     */
    public final void onIncrement(int steps)
    {
        final TitleListener local = listener;
        if (local != null)
        {
            local.onIncrement(steps);
        }
    }

    public final void onDecrement(int steps)
    {
        final TitleListener local = listener;
        if (local != null)
        {
            local.onDecrement(steps);
        }
    }

	public final void setTitle(String title)
	{
		final TitleListener local = listener;
		if (local != null)
		{
			local.setTitle(title);
		}
	}

	public final void setSubtitle(String subtitle)
	{
		final TitleListener local = listener;
		if (local != null)
		{
			local.setSubtitle(subtitle);
		}
	}

	public final void clear()
	{
		final TitleListener local = listener;
		if (local != null)
		{
			local.clear();
		}
	}
}
