/*
 * Shows five checkbox settings for automatic sending, server connection, roaming data and updates,
 * each initialised from the settings store with its own default, and writes them back only if the
 * user confirms the dialog.
 */
package unnamed;

/**
 * A class to handle the auto internet sending settings.
 */
public class AutoSettingsAction extends BaseScreen2 {

	/**
	 * The settings store
	 */
	private final SettingsStore registry;

	/**
	 * Constructs the object
	 *
	 * @param context a controller
	 */
	public AutoSettingsAction(AppController context) {
		super(context);
		this.registry = context.getSession().getUserPointsRegistry();
	}

	public void refresh() {
		PropertyList properties = new PropertyList();

		CheckBoxItem sendingUserPointsProperty = new CheckBoxItem(
				32, 470,
				this.registry.getBoolean("user.auto_sending_points", true));
		properties.add(sendingUserPointsProperty);

		CheckBoxItem sendingGPSPosition = null;
		sendingGPSPosition = new CheckBoxItem(
				461, 470,
				this.registry.getBoolean("user.position_sending", true));
		sendingGPSPosition.setHelpId(462);
		properties.add(sendingGPSPosition);

		CheckBoxItem autoServerConnection = new CheckBoxItem(
				635, 625,
				this.registry.getBoolean("user.auto.server.connection", true));
		autoServerConnection.setHelpId(636);
		properties.add(autoServerConnection);

		CheckBoxItem roamingGprsProperty = new CheckBoxItem(
				632, 625,
				this.registry.getBoolean("user.roaming.gprs", false));
		roamingGprsProperty.setHelpId(633);
		properties.add(roamingGprsProperty);

		CheckBoxItem autoUpdateProperty = new CheckBoxItem(
				623, 625,
				this.registry.getBoolean("user.auto.update", true));
		properties.add(autoUpdateProperty);

		ChoiceSetting gatewayProperty = null;

		// Nothing is stored when the dialog is not confirmed; until then the checkboxes only hold
		// the edited values.
		if (ui.confirmPropertiesById(
				626, properties)) {
			sendingUserPointsProperty.storeTo(this.registry,
					"user.auto_sending_points");
			sendingGPSPosition.storeTo(this.registry, "user.position_sending");
			autoServerConnection
					.storeTo(this.registry, "user.auto.server.connection");
			// The roaming value is written only when its item is active, and the server link is
			// switched on or off to match the new value.
			if (roamingGprsProperty.isActive()) {
				boolean enabled = roamingGprsProperty.isChecked();
				this.registry.setBoolean("user.roaming.gprs", enabled);
				context.getServerLink().setActive(enabled);
			}
			autoUpdateProperty.storeTo(this.registry, "user.auto.update");
		}
	}

}
