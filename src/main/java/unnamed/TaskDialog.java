/*
 * Shows a modal dialog with text and an indefinite progress bar while a ProgressTask runs on a
 * background Worker. The constructor routes the job's title updates into the progress view. doWork
 * registers the view with the timer queue only while the dialog is up, and cancels the job if the
 * dialog ends with the cancel command and no error. It then passes the chosen command to
 * handleResult.
 */
package unnamed;

import javax.microedition.lcdui.Command;

class TaskDialog extends AsyncJobTask {

	private final ProgressBarItem view;
	private final TouchDispatcher dialog;

	private final DialogFactory owner;

	TaskDialog(DialogFactory owner, String title, String text, ProgressTask job, Command selectCommand, Command cancelCommand) {
		super(owner, title, text, job, selectCommand, cancelCommand);

		this.owner = owner;

		// Create Model
		TextState textModel = new TextState();
		textModel.setText(text);

		ProgressState progModel = new ProgressState();
		progModel.setIndefinite(true);

		// Create View
		view = new ProgressBarItem(DialogFactory.getUi(owner));
		view.setModel(textModel);
		view.setProgress(progModel);
		view.setListener(new ScrollListener(DialogFactory.getUi(owner)));

		job.setListener(view.getTitleListener());
		dialog = DialogFactory.buildContentScreenStatic(owner, title, selectCommand, cancelCommand, null, view);
	}

	public boolean doWork() {
		AppController context = AppController.getInstance();
		dialog.setModal(true);
		Command cmd;
		ListenerTimer timer = context.getTimerQueue();
		timer.addListener(view);
		try {
			cmd = DialogFactory.getUi(owner).showDelegateWithWorker(dialog, new Worker(this, "BgTask", context.getTaskQueue()));
		} catch (MarkerException e) {
			// A MarkerException from the dialog cancels the job before being rethrown, and the
			// finally block detaches the view from the timer in every case.
			job.cancel();
			throw e;
		} finally {
			timer.removeListener(view);
		}
			currentCommand = cmd;
		if (cmd == cancelCommand && error == null) {
			job.cancel();
		}
		return handleResult(cmd);
	}

	public void onResult(Command cmd) {
		DialogFactory.getUi(owner).getScreenHost().addCommand(cmd, dialog);
	}
}
