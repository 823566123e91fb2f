package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * Detects speeding and speed limits, and plays sounds when they are broken.
 */
public class SpeedLimitNotifier
{
	/** Dummy instruction for triggering sound alerts. */
	private static final EntryBatch alertTone = new EntryBatch(new SoundSignature((byte) 46));	

	/** Current environment. */
	private final AppController context = AppController.getInstance();

	/** Current user settings. */
	private final SettingsStore settings = context.getSession().getUserPointsRegistry();

	/** Speed limit metadata provider. */
	private final ResponseHandler validator;

	/** Audio output target. */
	private final SoundQueue soundPlayer;

	// Speeding and over-limit states
	private int lastLimit;
	/**
	 * lastLimit holds the id of the last record shown; 0 after reset, so the next nonzero id
	 * counts as new.
	 */
	private boolean wasLimitReached;
	private boolean wasSpeeding;
	private boolean soundPlayed;  // protects from "machine-gun"

	/**
	 * Creates a new speed limit notifier.
	 * @param validator speed limit and sign info provider
	 */
	public SpeedLimitNotifier(ResponseHandler validator)
	{
		this.validator = validator;
		this.soundPlayer = context.getScreenDisplay();
	}

	/**
	 * Retrieves the current speed limit warning ranges from preferences.
	 * @return warning range, or a negative value if never warn
	 */
	private int getWarningLevel()
	{
		// The stored level is mapped through limitForLevel; a negative result disables the early
		// check.
		return SpeedLimitScreen.limitForLevel((int) settings.getLong("speed.limit.warning.level", SpeedLimitScreen.defaultLevel));
	}

	/**
	 * Detects if the given speed is above the speed limit indicated by the given sign record.
	 * @param record traffic sign metadata
	 * @param speed driving speed
	 * @param warned {@code true} if assuming an early warning, {@code false} if checking
	 *     only the final speed limit from the sign
	 * @return {@code true} if speeding
	 */
	private boolean checkLimit(ImageProperties record, int speed, boolean warned)
	{
		// Without a warning the raw speed is checked; otherwise the level is subtracted first,
		// e.g. speed 95 with level 5 sends 90.
		int warningLevel = warned ? getWarningLevel() : 0;

		if (warningLevel >= 0) {

			Hashtable params = new Hashtable();
			// The validator receives key 1 as the speed, 2 as the time, and 3 as {day of week,
			// hour}.
			params.put(new Integer(1), new Integer(speed - warningLevel));

			final long now = context.getCommandHandler().getLocalTimeEstimate();
			params.put(new Integer(2), new Long(now));
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(now));
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			params.put(new Integer(3), new int [] { dayOfWeek, hour });

			return validator.handleResponse(record, params);
		}

		return false;
	}

	/**
	 * Detects speeding and plays sounds when starting to break speed limit.
	 * @param record speed limit and sign info provider
	 * @param speed driving speed
	 * @param handler receiver of the limit icon
	 */
	public void update(ImageProperties record, int speed, LabelSink handler)
	{
		if (handler == null || !settings.getBoolean("speed.limit.enabled", true))
			return;

		boolean limitReached = checkLimit(record, speed, false);
		// Speeding is only checked once the limit is reached.
		boolean speeding = limitReached && checkLimit(record, speed, true);

		boolean newLimit = (lastLimit != record.getId());

		// The icon is re-sent only when the record or either state changes, not on every update.
		boolean shoudEmitIcon = newLimit || wasLimitReached != limitReached || wasSpeeding != speeding;

		// Sound needs speeding on two updates in a row and no sound played since the last rearm.
		boolean shoudEmitSound = speeding && wasSpeeding && !soundPlayed;

		if (shoudEmitIcon) {
			lastLimit = record.getId();
			wasLimitReached = limitReached;

			OverlayImage icon;

			int imageId = record.getImageId();

			if (imageId != -1) {
				// Bit 64 is always set, 0x20 is added below the limit and 8 while speeding.
				int options = 64;

				if (!limitReached) {
					options |= 0x20;
				}

				if (speeding) {
					options |= 8;
				}

				icon = new IconItem(context.getUi(), imageId, 4, null, options);
			} else {
				icon = null;
			}

			handler.onItem(icon);
		}

		if (shoudEmitSound) {

			// If no player is available or sound is muted, soundPlayed stays false, so the alert
			// can still play later.
			if (soundPlayer != null && !SoundQueue.muted) {
				soundPlayer.onSelectedAt(alertTone, 1);
				soundPlayed = true;
			}
		}

		wasSpeeding = speeding;

		// Keep enabling sounds as long as user stays below legal limit.
		if (newLimit || !speeding) {
			// A new limit or dropping below it rearms the sound.
			soundPlayed = false;
		}
	}

	/**
	 * Forces search for the next speed limit.
	 */
	public void reset()
	{
		lastLimit = 0;
		wasLimitReached = false;
		wasSpeeding =  false;
		soundPlayed = false;
	}
}
