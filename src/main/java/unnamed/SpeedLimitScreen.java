/*
 * Shows a two-item settings form, a speed-limit on/off check box and a warning-level choice, and
 * writes the answers back to the settings store when the user confirms. The warning level is
 * stored as an index into speedLimits. limitForLevel turns that index back into the listed value,
 * or into -1.
 */
package unnamed;

public class SpeedLimitScreen extends BaseScreen2 {
	public static int defaultLevel = 0;

	private static int[] speedLimits = new int[] { -1, 0, 10, 20, 30 };

	private final SettingsStore settings;

	public SpeedLimitScreen(AppController c) {
		super(c);
		this.settings = c.getSession().getUserPointsRegistry();
	}

	/**
	 * Returns speed limit warning property object.
	 * 
	 */
	private ChoiceSetting createWarningProperty() {
		ChoiceSetting speedLimitProperty = new ChoiceSetting(731, buildLimitOptions(), (int) settings
				.getLong("speed.limit.warning.level", defaultLevel));
		return speedLimitProperty;
	}

	private void saveWarningLevel(ChoiceSetting speedLimitProperty) {
		if (speedLimitProperty.isActive())
			settings.setLong("speed.limit.warning.level", speedLimitProperty.getSelectedIndex());
	}

	private String[] buildLimitOptions() {
		String[] options = new String[speedLimits.length];
		final String kmph = Messages.get(420);
		for (int i = 0; i < speedLimits.length; i++) {
			int limit = speedLimits[i];
			// The -1 entry shows a separate message instead of a number; the others read as the
			// number followed by the unit text, as in 20 and then message 420.
			options[i] = (limit == -1) ? Messages.get(575) : (limit + kmph);
		}
		return options;
	}

	public void refresh() {
		PropertyList properties = new PropertyList();
		CheckBoxItem speedLimitsEnabled = new CheckBoxItem(470, settings.getBoolean(
				"speed.limit.enabled", true));
		ChoiceSetting speedLimitProperty = createWarningProperty();
		properties.add(speedLimitsEnabled);
		properties.add(speedLimitProperty);

		if (ui.confirmPropertiesById(730, properties)) {
			if (speedLimitsEnabled.isActive())
				speedLimitsEnabled.storeTo(settings, "speed.limit.enabled");
			saveWarningLevel(speedLimitProperty);
		}
	}

	public static int limitForLevel(int speedLimitWarningLevel) {
		// Out-of-range levels such as 5 or -1 fall back to -1, the same as the first entry.
		return (speedLimitWarningLevel >= 0 && speedLimitWarningLevel < speedLimits.length) ? speedLimits[speedLimitWarningLevel] : -1;
	}
}
