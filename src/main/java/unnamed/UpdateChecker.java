package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public class UpdateChecker {
	private final UiController ui;
	private final SettingsStore settings;
	private final MIDlet midlet;

	public UpdateChecker(UiController ui, SettingsStore registry, MIDlet midlet) {
		this.ui = ui;
		this.settings = registry;
		this.midlet = midlet;
	}

	public void onStart() {
		if (StringConstants.EMPTY != null) {
		}
	}

	/**
	 * Opens download link.
	 * 
	 * @return the result of platformRequest: true if the MIDlet must exit before the request can be handled.
	 */
	private boolean openDownloadLink() {
		try {
			// The flag is cleared before the request, so it stays false even if the request fails.
			settings.setBoolean("user.wizard.app.download", false);
			// platformRequest returns true when the MIDlet must exit before the request can be
			// handled.
			return midlet.platformRequest(StringConstants.EMPTY.trim());
		} catch (ConnectionNotFoundException e) {
			return false;
		}
	}

	/**
	 * Prompts user for app download and finishes application.
	 * 
	 */
	public void promptDownloadAndExit() {
		try {
			boolean shutdown = false;

			// When an exit is required, the user confirms the shutdown; declining sends an empty
			// request to cancel the pending one.
			if (openDownloadLink()) {
				if (ui.showYesNo(Messages.get(71), Messages.get(683) + '\n'
						+ Messages.get(682))) {
					shutdown = true;
				} else {
					try {
						// cancel the pending platform request
						midlet.platformRequest("");
					} catch (ConnectionNotFoundException e) {
						// ignored
					}
				}
			} else {
				shutdown = ui.showYesNo(Messages.get(71), Messages.get(682));
			}
			if (shutdown) {
				// MarkerException carries the shutdown to callers. sneakyThrow lets any Throwable
				// leave without a throws clause.
				throw new MarkerException();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 
	 * @param forced
	 *            if true, checks for updates regardless of value of user.auto.update setting.
	 */
	public void checkForUpdate(boolean forced) {
		try {
			if (forced || settings.getBoolean("user.auto.update", true)) {
				String newVersionURL = settings.getString("user.update.info", "");
				String updateMessage = settings.getString("message.update.info", "");
				boolean result = false;
				// An empty stored URL means no update is pending.
				if (!newVersionURL.equals("")) {
					StringBuffer confirmMessage = new StringBuffer();
					confirmMessage.append(Messages.get(815));
					if (!"".equals(updateMessage)) {
						confirmMessage.append("\n---\n");
						confirmMessage.append(updateMessage);
					}
					// The stored URL is cleared afterwards whatever the answer, so the prompt
					// appears once per stored value.
					if (ui.showYesNo(Messages.get(816), confirmMessage.toString())) {
						try {
							midlet.platformRequest(newVersionURL);
							result = true;
						} catch (ConnectionNotFoundException e) {
							result = false;
						} catch (SecurityException e) {
							result = false;
						}
					} else if (!forced) {
						// Declining during an automatic check shows message 817; a forced check
						// shows nothing here.
						ui.showInfoById(817);
					}
				} else if (forced) {
					// show info only if user triggered the update
					ui.showInfoById(818);
				}
				// clear the pending update info
				settings.setString("user.update.info", "");
				// the update request was handed to the platform - force shutdown
				if (result) {
					throw new MarkerException();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the Throwable propagates unchanged.
		throw (T) thrown;
	}
}
