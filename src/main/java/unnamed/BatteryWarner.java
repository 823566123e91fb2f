/*
 * Checks the battery level from the resource provider and shows a warning alert when the level
 * falls to or below the provider's warning level while the phone is not charging. It shows one
 * warning per low spell. start() checks once right away, then registers with the timer queue;
 * stop() removes it again.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Periodically checks the battery state so that the user
 * is warned before it becomes critical. Only works when
 * the phone provides charging state and level info.
 */
public class BatteryWarner implements TimedTask {
	private final AppController app;
	/**
	 * -1 means no level has been compared yet, so the next reading is always evaluated.
	 */
	private int lastBatteryState = -1;
	private boolean charging;
	private boolean warned;

	public BatteryWarner() {
		app = AppController.getInstance();
	}

	public void start() {
		update();
		app.getTimerQueue().addListener(this);
	}

	public void stop() {
		app.getTimerQueue().removeListener(this);
	}

	public boolean hasBatteryInfo() {
		return app.getResourceProvider().getBatteryLevel() != -1;
	}

	public long getTime() {
		return 5 * 60 * 1000L;
	}

	public void update() {
		final int batteryState = app.getResourceProvider().getBatteryLevel();
		if (batteryState != -1) {
			final boolean chargerStatus = app.getResourceProvider().isCharging();
			// A change in charger state clears the last level and re-arms the warning, so
			// unplugging at a low level warns on the next check.
			if (chargerStatus != charging) {
				charging = chargerStatus;
				lastBatteryState = -1;
				warned = false;
			}
			if (batteryState != lastBatteryState) {
				if (batteryState <= app.getResourceProvider().getBatteryWarningLevel()) {
					if (!warned && !chargerStatus) {
						final Alert alert = new Alert(Messages.get(885), Messages.get(43), null, AlertType.WARNING);
						app.getUi().getScreenHost().showAlert(alert, (byte) 127);
						warned = true;
					}
				} else {
					warned = false;
				}
				lastBatteryState = batteryState;
			}
		}
	}
}
