/*
 * Offers a three-way voice recognition choice in a property dialog and saves the chosen index in
 * the session's user settings, but only when resources is non-null and empty; otherwise message
 * 407 is shown.
 */
package unnamed;

public class VoiceRecognitionAction extends BaseScreen2 {
	private final SettingsStore settings;
    private final PropertyStore resources;

	public VoiceRecognitionAction(AppController app, PropertyStore resources) {
        super(app);
        settings = app.getSession().getUserPointsRegistry();
        this.resources = resources;
    }

    // Show the voice recognition option and store the choice
    public void refresh() {
		if (resources != null && resources.isEmpty()) {
			// When nothing has been stored, the default of 2 preselects the third option.
			PropertyList cfgProp = new PropertyList();

			// Voice recognition property
			ChoiceSetting voiceProp = new ChoiceSetting(873,
					new String[] {Messages.get(412), Messages.get(674), Messages.get(469)}, (int) settings.getLong("voice.recognition", 2L));

			cfgProp.add(voiceProp);

			// Get the response
			if (ui.confirmPropertiesById(874, cfgProp)) {
				// Cancelling the dialog keeps the stored value unchanged.
				settings.setLong("voice.recognition", voiceProp.getSelectedIndex());
			}
		} else {
            ui.showInfoById(407);
        }
    }
}
