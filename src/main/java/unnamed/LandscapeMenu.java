/*
 * Shows a menu that switches the landscape map layer on or off and, while it is on, opens a
 * category filter editor for it. The menu is shown again after each choice until the user
 * dismisses it. The map is refreshed once at the end, and only if something was changed.
 */
package unnamed;

public class LandscapeMenu extends BaseScreen2 {
    private final AppSettings userSettings;
    private final SettingsStore prefs;

    public LandscapeMenu(AppController context) {
        super(context);
        userSettings = context.getSession();
        prefs = userSettings.getUserPointsRegistry();
    }

    public void refresh() {
        ListEntry settingsOption = ListOptions
            .createOption(277);
        boolean isDirty = false;
        int selectedIdx = 0;

        // Each pass rereads the flag so the icon and the option list reflect the last toggle.
        while (true) {
            boolean enabled = prefs.getBoolean("map.landscape.enabled", true);

            // The icon id shows the current state: 8 when enabled, 7 when disabled.
            final ListEntry enabledOption = ListOptions.createOption(
                112,
                null,
                new IconItem(ui, enabled ? 8 : 7));

            // The settings entry is listed only while the layer is enabled, so a disabled layer
            // offers the toggle alone.
            ViewHolder form = ui.showChoiceById(
                278,
                enabled ? new ListEntry[] { enabledOption, settingsOption }
                    : new ListEntry[] { enabledOption });
            // Restores the highlight to the last chosen row, so the cursor stays on the entry the
            // user just used.
            form.setIndex(selectedIdx);
            OptionCommand select = form.getSource();

            // A null option means the list was dismissed without a choice, which ends the loop.
            if (select.option == null) {
                break;
            }
            
            if (select.option == enabledOption) {
                selectedIdx = select.index;
                prefs.setBoolean("map.landscape.enabled", !enabled);
                isDirty = true;
            } else if (select.option == settingsOption) {
                selectedIdx = select.index;
                // The filter screen edits fresh copies of the session's category state;
                // restoreState writes them back afterwards. A write failure only shows error 765
                // and the menu stays open.
                CategoryTree tree = new CategoryTree();
                CategoryFilter filter = new CategoryFilter();
                userSettings.copyState(tree, filter);

                CategoryFilterScreen bgScreen = new CategoryFilterScreen(context, tree,
                    filter);
                bgScreen.refresh();

                try {
                    userSettings.restoreState(tree, filter);
                } catch (WrappedIOException ex) {
                    ui.showErrorById(765);
                }

                isDirty = true;
            }
        }
        // A single map refresh covers every toggle and filter edit made during the session.
        if (isDirty) {
            context.refreshMap();
        }
    }
}
