/*
 * Shows one properties dialog for display options and writes the chosen values back to the
 * settings store only if the user confirms it. refresh builds the list in a fixed order: the
 * backlight mode, four checkboxes backed by boolean keys, then eight font-size choices, each
 * seeded from a stored value with its own default. On confirmation, the backlight choice goes both
 * to the backlight controller and to two boolean keys. Each checkbox stores itself, font sizes are
 * written only for active choices, and fonts are reloaded once if any size was written.
 */
package unnamed;

public class DisplaySettings extends BaseScreen2 {
    /**
     * Live backlight control; its current state seeds the backlight choice, and it receives the
     * confirmed selection.
     */
    private final BacklightController backlight;
    /**
     * Store that every value on this screen is read from and written to.
     */
    private final SettingsStore settings;

    public DisplaySettings(AppController uicontroller) {
        super(uicontroller);
        backlight = uicontroller.getBacklightControl();
        settings = uicontroller.getSession().getUserPointsRegistry();
    }

    public void refresh() {
        PropertyList set = new PropertyList();
        ChoiceSetting backlightProperty = createBacklightProperty();
        set.add(backlightProperty);
        VolumeSetting backlightBrightnessProperty = null;
        CheckBoxItem s_daynightswitching = new CheckBoxItem(29,
                470,
                settings.getBoolean("user.day_night_switching", true));

        s_daynightswitching.setHelpId(28);
        set.add(s_daynightswitching);
        CheckBoxItem s_3dview = new CheckBoxItem(622,
                625,
                settings.getBoolean("user.3d_view", true));
        set
                .add(s_3dview);
        CheckBoxItem s_showmyplaces = new CheckBoxItem(679,
                625,
                settings.getBoolean("map.show.my_points", true));
        set
                .add(s_showmyplaces);
        CheckBoxItem s_showsmallpoi = new CheckBoxItem(324,
                625,
                settings.getBoolean("map.show.small.poi", true));
        set
                .add(s_showsmallpoi);
        // Every font-size choice offers the same three labels, with the stored long cast to int as
        // the selected index. The default index differs by key: 1 here, 2 for list text, and 0 for
        // street labels and points of interest.
        ChoiceSetting f_fonttext = new ChoiceSetting(167,
                (new String[]{Messages.get(176), Messages.get(175), Messages.get(174)}),
                (int) settings.getLong("canvas.text.font.size", 1L));
        set
                .add(f_fonttext);
        ChoiceSetting f_listtext = new ChoiceSetting(170,
                (new String[]{Messages.get(176), Messages.get(175), Messages.get(174)}),
                (int) settings.getLong("list.dialog.font.size", 2L));
        set
                .add(f_listtext);
        ChoiceSetting f_distancetext = new ChoiceSetting(168,
                (new String[]{Messages.get(176), Messages.get(175), Messages.get(174)}),
                (int) settings.getLong("map.distance.font.size", 1L));
        set
                .add(f_distancetext);
        ChoiceSetting f_streetbartext = new ChoiceSetting(177,
                (new String[]{Messages.get(176), Messages.get(175), Messages.get(174)}),
                (int) settings.getLong("map.streetbar.font.size", 1L));
        set
                .add(f_streetbartext);
        ChoiceSetting f_odometertext = new ChoiceSetting(172,
                (new String[]{Messages.get(176), Messages.get(175), Messages.get(174)}),
                (int) settings.getLong("map.odometer.font.size", 1L));
        set
                .add(f_odometertext);
        ChoiceSetting f_mapstext = new ChoiceSetting(171,
                (new String[]{Messages.get(176), Messages.get(175), Messages.get(174)}),
                (int) settings.getLong("map.street.label.font.size", 0L));
        set.add(f_mapstext);

        ChoiceSetting f_poistext = new ChoiceSetting(173,
                (new String[]{Messages.get(176), Messages.get(175), Messages.get(174)}),
                (int) settings.getLong("map.poi.font.size", 0L));
        set.add(f_poistext);
        ChoiceSetting f_highlightedpoistext = new ChoiceSetting(169,
                (new String[]{Messages.get(176), Messages.get(175), Messages.get(174)}),
                (int) settings.getLong("map.highlighted.poi.font.size", 1L));
        set
                .add(f_highlightedpoistext);
        // Nothing is saved unless the dialog is confirmed; a cancelled dialog leaves every setting
        // and the backlight unchanged.
        if (ui.confirmPropertiesById(634, set)) {
            if (backlightProperty != null) {
                int backlightComboboxSelectedIndex = backlightProperty.getSelectedIndex();
                // The selected index is passed straight to the controller as its state. The choice
                // order must therefore match the controller's states, just as
                // createBacklightProperty seeds the choice from getState.
                backlight.setState(backlightComboboxSelectedIndex);
                // Index 2 sets the shutdown flag and leaves keep_backlight as it was. Indexes 0
                // and 1 clear the shutdown flag and set keep_backlight to false or true; for
                // example, choosing 1 stores shutdown false and keep true.
                settings.setBoolean("user.backlight_shutdown", backlightComboboxSelectedIndex == 2);

                switch (backlightComboboxSelectedIndex) {
                    case 0:
                        settings.setBoolean("user.keep_backlight", false);
                        break;

                    case 1:
                        settings.setBoolean("user.keep_backlight", true);
                        break;
                }
            }
            if (backlightBrightnessProperty != null && backlightBrightnessProperty.isActive())
            {
                backlight.setValue(backlightBrightnessProperty.getLevel() * 10);
                saveBacklightBrightness();
            }
            // Checkbox values are stored unconditionally, under the same keys they were read from.
            s_daynightswitching.storeTo(settings, "user.day_night_switching");
            s_3dview.storeTo(settings, "user.3d_view");
            s_showmyplaces.storeTo(settings, "map.show.my_points");
            s_showsmallpoi.storeTo(settings, "map.show.small.poi");
            boolean refreshFonts = false;

            // Each font size is written only when its choice reports itself active, and any such
            // write sets refreshFonts.
            if (f_fonttext.isActive()) {
                settings.setLong("canvas.text.font.size", f_fonttext.getSelectedIndex());

                refreshFonts = true;
            }
            if (f_listtext.isActive()) {
                settings.setLong("list.dialog.font.size", f_listtext.getSelectedIndex());

                refreshFonts = true;
            }
            if (f_distancetext.isActive()) {
                settings.setLong("map.distance.font.size", f_distancetext.getSelectedIndex());

                refreshFonts = true;
            }
            if (f_streetbartext.isActive()) {
                settings.setLong("map.streetbar.font.size", f_streetbartext.getSelectedIndex());

                refreshFonts = true;
            }
            if (f_odometertext.isActive()) {
                settings.setLong("map.odometer.font.size", f_odometertext.getSelectedIndex());

                refreshFonts = true;
            }
            if (f_mapstext.isActive()) {
                settings.setLong("map.street.label.font.size", f_mapstext.getSelectedIndex());

                refreshFonts = true;
            }
            if (f_poistext.isActive()) {
                settings.setLong("map.poi.font.size", f_poistext.getSelectedIndex());

                refreshFonts = true;
            }
            if (f_highlightedpoistext.isActive()) {
                settings.setLong("map.highlighted.poi.font.size",
                        f_highlightedpoistext.getSelectedIndex());

                refreshFonts = true;
            }
            // Fonts are reloaded at most once per confirmation, however many sizes changed.
            if (refreshFonts) {
                context.getBookmarkStore().reloadFonts();
            }
        }
    }

    private void saveBacklightBrightness() {
        // Persists whatever the controller currently reports, so it must be called after setValue.
        settings.setLong("user.backlight_brightness", backlight.getValue());
    }

    /**
     * Builds the three-option backlight choice, preselected at the controller's current state,
     * with help text made of two messages joined by a newline.
     */
    public ChoiceSetting createBacklightProperty() {
        int state = backlight.getState();
        String strings[] = new String[]{Messages.get(469), Messages.get(470), Messages.get(27)};

        ChoiceSetting choicesetting =
                new ChoiceSetting(866, strings, state);
        choicesetting.setHelpText(new StringBuffer().append(Messages.get(867))
                .append('\n').append(Messages.get(863)).toString());
        return choicesetting;
    }
}
