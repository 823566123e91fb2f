/*
 * Builds a sound settings form from the stored preferences and the audio device, shows it, and
 * writes values back only when the user confirms. Some create methods return null when the audio
 * device or screen display is missing, and the matching save methods skip null or inactive
 * properties. Values are kept in the user points registry under string keys. For volume settings,
 * the value stored is the one returned by the device setter, not the one requested.
 */
package unnamed;

public class SoundOptionsMenu extends BaseScreen2 {

    /**
     * May be null; the hands-free and auto-volume properties are then left out of the form.
     */
    private final SoundQueue audioDevice;
    private final SettingsStore preferences;


    public SoundOptionsMenu(final AppController controller) {
        super(controller);
        audioDevice = controller.getScreenDisplay();
        preferences = controller.getSession().getUserPointsRegistry();
    }

    public void refresh() {
        final PropertyList properties = new PropertyList();
        final UnitsStore resources = context.getSession().getResourceStore();

        final CheckBoxItem handsFreeProperty = createHandsFreeProperty();
        if (null != handsFreeProperty) {
            properties.add(handsFreeProperty);
        }
        final VolumeSetting volumeLevelProperty = createVolumeLevelProperty();
        if (null != volumeLevelProperty) {
            properties.add(volumeLevelProperty);
        }

        // Either null or exactly two entries, level then speed threshold. Both are added together,
        // so indexes 0 and 1 stay paired in saveVolumeSettings.
        final ChoiceSetting[] autoVolumeProperties = createAutoVolumeProperties();
        if (null != autoVolumeProperties) {
            properties.add(autoVolumeProperties[0]);
            properties.add(autoVolumeProperties[1]);
        }
        final ChoiceSetting simpleFrequentSoundsProperty = createFrequentSoundsProperty(resources);

        properties.add(simpleFrequentSoundsProperty);

        final MultiChoiceItem warningsProperty = createWarningsProperty();

        properties.add(warningsProperty);

        CheckBoxItem addingTurnSound =
                new CheckBoxItem(694, 470,
                        preferences.getBoolean(
                                "sound.add_turn_sound", true));
        properties.add(addingTurnSound);
        
        // Nothing is saved when the form is cancelled. If applying the frequent-sound choice
        // fails, a yes/no message appears, but the warning and turn-sound settings are still saved
        // afterwards.
        if (controller.confirmPropertiesById(434, properties)) {
            saveHandsFree(handsFreeProperty);
            saveVolumeSettings(volumeLevelProperty, autoVolumeProperties);
            final boolean isCorrect =
                    saveFrequentSounds(resources, simpleFrequentSoundsProperty);
            if (!isCorrect) {
                controller.showYesNoById(166, 155);
            }
            saveWarningFlags(warningsProperty);
            addingTurnSound.storeTo(preferences, "sound.add_turn_sound");
        }
    }

    private void saveWarningFlags(final MultiChoiceItem warningsProperty) {
        // flags[0] to flags[2] follow the order in which createWarningsProperty built them and go
        // back to the same three keys.
        final boolean[] flags = warningsProperty.getSelected();

        preferences.setBoolean("user.dangerous_places_warn", flags[0]);
        preferences.setBoolean("user.radars_warn", flags[1]);
        preferences.setBoolean("user.road_control_warn", flags[2]);
    }

    private MultiChoiceItem createWarningsProperty() {
        final String[] labels = new String[]{Messages.get(700),
                Messages.get(702), Messages.get(701)};
        // Each warning defaults to on when no preference is stored.
        final boolean[] flags = new boolean[]{
                preferences.getBoolean(
                        "user.dangerous_places_warn", true),
                preferences.getBoolean("user.radars_warn", true),
                preferences.getBoolean("user.road_control_warn", true)};
        return new MultiChoiceItem(Messages.get(699), labels, flags);
    }

    private CheckBoxItem createHandsFreeProperty() {
        if (null != audioDevice) {
            final CheckBoxItem handsFreeProperty = new CheckBoxItem(
                    226, 470,
                    audioDevice.isHandsFree());
            handsFreeProperty.setHelpId(227);
            return handsFreeProperty;
        } // if (null != audioDevice)
        return null;
    }

    /**
     * The selected index, default 1 from getAutoVolume, is what saveVolumeSettings passes to
     * setVolumeMode. The threshold index, default 0, goes to setVolumeSpeedIndex, so the speed
     * labels are for display only.
     */
    private ChoiceSetting[] createAutoVolumeProperties() {
        if (null != audioDevice) {
            // IT automatically adjust volume depending on movement speed:
            final ChoiceSetting autoVolumeProperty =
                    new ChoiceSetting(876,
                            new String[]{Messages.get(575),
                                    Messages.get(176) + " (+2)",
                                    Messages.get(175) + " (+4)",
                                    Messages.get(174) + " (+6)"},
                            getAutoVolume(preferences));
            autoVolumeProperty.setChangeListener(
                    new OwnerToggleListener(this));
            autoVolumeProperty.setHelpId(877);

            final String KMPH = Messages.get(420);
            final ChoiceSetting autoVolumeThresholdProperty =
                    new ChoiceSetting(881, new String[]{"30" + KMPH,
                            "50" + KMPH, "70" + KMPH, "90" + KMPH},
                            getAutoVolumeThreshold(preferences));
            autoVolumeThresholdProperty
                    .setChangeListener(new OwnerVolumeListener(this));
            return new ChoiceSetting[]{autoVolumeProperty, autoVolumeThresholdProperty};
        } // if (null != audioDevice)
        return null;
    }

    private VolumeSetting createVolumeLevelProperty() {
        final VoicePrompter soundNavigator = new VoicePrompter();
        if (context.hasScreenDisplay()) {
            // The device volume appears on a ten-step scale through integer division, and
            // saveVolumeSettings multiplies by 10 again. For example, a device level of 85 shows
            // as 8 and is saved as 80.
            final VolumeSetting minVolumeLevelProperty =
                    new VolumeSetting(879,
                            audioDevice.getVolumeLevel() / 10, 10);
            minVolumeLevelProperty.setChangeListener(
                    new OwnerRateListener(
                            this, soundNavigator));
            minVolumeLevelProperty.setHelpId(877);
            return minVolumeLevelProperty;
        }
        return null;
    }

    private ChoiceSetting createFrequentSoundsProperty(
            final UnitsStore resources) {
        final String[] options = new String[]{Messages.get(429),
                Messages.get(428), Messages.get(430)};

        // The stored option index, default 1, selects the initial choice.
        final ChoiceSetting property = new ChoiceSetting(
                697, options,
                (int) preferences.getLong(
                        "sounds.freq.option", 1L));

        property.setHelpId(698);
        return property;
    }

    private void saveHandsFree(final CheckBoxItem handsFreeProperty) {
        if (handsFreeProperty != null
                && handsFreeProperty.isActive()
                && null != audioDevice) {
            final boolean handsFree = handsFreeProperty.isChecked();
            audioDevice.setHandsFree(handsFree);
            // Persisted as 1 or 0 rather than as a boolean.
            preferences.setLong(
                    "user.hands-free", handsFree ? 1L : 0L);
        }
    }

    private void saveVolumeSettings(final VolumeSetting volumeLevelProperty,
            final ChoiceSetting[] autoVolumeProperties) {
        if (volumeLevelProperty != null
                && volumeLevelProperty.isActive()) {
            final int volumeLevel =
                    volumeLevelProperty.getLevel() * 10;
            // Stores the value returned by setVolumeLevel rather than the level requested.
            context.getSession().getUserPointsRegistry().setLong(
                    "sound.volume", audioDevice.setVolumeLevel(volumeLevel));
        }

        if (autoVolumeProperties != null) {
            if (autoVolumeProperties[0].isActive()) {
                final int level =
                        autoVolumeProperties[0].getSelectedIndex();
                context.getSession().getUserPointsRegistry().setLong(
                        "sound.auto_volume", audioDevice.setVolumeMode(level));
            }
            if (autoVolumeProperties[1].isActive()) {
                final int threshold =
                        autoVolumeProperties[1].getSelectedIndex();
                context.getSession().getUserPointsRegistry().setLong(
                        "sound.auto_volume.threshold", audioDevice
                                .setVolumeSpeedIndex(threshold));
            }
        }
    }

    private boolean saveFrequentSounds(
            final UnitsStore resources,
            final ChoiceSetting simpleFrequentSoundsProperty) {
        if (simpleFrequentSoundsProperty != null
                && simpleFrequentSoundsProperty.isActive()) {
            preferences.setLong(
                    "sounds.freq.option",
                    simpleFrequentSoundsProperty.getSelectedIndex());
            // The index is saved before applyFrequentSound runs, so it stays stored even when
            // applying fails. An inactive or null property counts as success.
            return resources
                    .applyFrequentSound(simpleFrequentSoundsProperty
                            .getSelectedIndex());
        }
        return true;
    }

    /**
     * Default 80 when no volume is stored.
     */
    public static int getVolume(final SettingsStore registry) {
        return (int) registry.getLong("sound.volume", 80L);
    }

    static SoundQueue getAudioDevice(final SoundOptionsMenu menu) {
        return menu.audioDevice;
    }

    static SettingsStore getPreferences(final SoundOptionsMenu menu) {
        return menu.preferences;
    }

    public static int getAutoVolume(final SettingsStore registry) {
        return (int) registry.getLong("sound.auto_volume", 1L);
    }

    public static int getAutoVolumeThreshold(
            final SettingsStore registry) {
        return (int) registry
                .getLong("sound.auto_volume.threshold", 0L);
    }
}
