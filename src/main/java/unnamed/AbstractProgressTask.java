package unnamed;

/**
 * A task whose progress needs to be displayed when used.
 */
public abstract class AbstractProgressTask extends ProgressTask {
	/**
	 * Left for subclasses to set; nothing in this class assigns it.
	 */
	protected ServerSyncTask state;

	public AbstractProgressTask() {
	}

	public AbstractProgressTask(TitleListener progressCtl) {
		super(progressCtl);
	}
}
