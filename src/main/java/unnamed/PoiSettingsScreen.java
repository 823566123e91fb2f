/*
 * Shows a menu of five point-of-interest settings and repeats it until the user leaves without a
 * choice. Each entry opens its own dialog: a category screen, a checkbox, a number field, a filter
 * list or a five-way choice. Values go into settingsStore under fixed keys only when a dialog is
 * confirmed. Highlight filters change through the PoiSettings object taken from appState.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class PoiSettingsScreen extends BaseScreen2 {

    /**
     * appState supplies both the settings store and the filter list.
     */
    private final AppSettings appState;
    private final SettingsStore settingsStore;

    public PoiSettingsScreen(final AppController context) {
        super(context);
        appState = context.getSession();
        settingsStore = appState.getUserPointsRegistry();
    }

    public void refresh() {
        final ListEntry poiNameShowingOption =
            ListOptions.createOption(668);
        final ListEntry poiNumberShowingOption =
            ListOptions.createOption(669);
        final ListEntry poiCategoriesOption =
            ListOptions.createOption(654);
        final ListEntry poiHighlightOption =
            ListOptions.createOption(665);
        final ListEntry poiVisibilityOption =
            ListOptions.createOption(675);


        // Display order differs from creation order. The selection is matched by identity, so the
        // branches must compare these same instances.
        final ListEntry[] options = new ListEntry[] {
                poiCategoriesOption,
                poiNameShowingOption,
                poiNumberShowingOption,
                poiHighlightOption,
                poiVisibilityOption,
        };
        final ViewHolder viewOptionsDialog = ui.showChoice(
               Messages.get(676), options);
        // Reads the choice from the same dialog holder on each pass; a null option ends the menu.
        while (true) {
           final ListEntry selectedOption = viewOptionsDialog.getSource().option;
           if (selectedOption == null) {
              break;
           } else if (selectedOption == poiCategoriesOption) {
              new PoiCategoryAction(context).refresh();
           } else if (selectedOption == poiNameShowingOption) {
              editNameShowing();
           } else if (selectedOption == poiNumberShowingOption) {
              editNumberShowing();
           } else if (selectedOption == poiHighlightOption) {
              editHighlightFilters();
           } else if (selectedOption == poiVisibilityOption) {
              editVisibilityLevel();
           }
        }
    }
    
    private void editVisibilityLevel() {
        // Defaults to index 3 when nothing is stored; the saved value is the index within these
        // five options.
        final int selectdIndex = 
           (int) settingsStore.getLong("settings.showing.poi.visibilityLevel", 3);
        final String[] options = new String[] {
                Messages.get(673), Messages.get(671),
                Messages.get(672), Messages.get(670),
                Messages.get(674) };
        final ChoiceSetting property =
           new ChoiceSetting(675, options, selectdIndex);
        if (ui.confirmPropertiesById(675, new PropertyList(property))) {
            settingsStore.setLong("settings.showing.poi.visibilityLevel",
                    property.getSelectedIndex());
        }
    }

    /**
     * Entry 0 is a fixed item for adding a filter, so filter i appears at i + 1. Example: two
     * filters give three entries.
     */
    private static ListEntry[] buildFilterOptions(final String[] highlishtFilters) {
        final ListEntry[] options = new ListEntry[highlishtFilters.length + 1];
        options[0] = ListOptions.createOption(661);
        for (int i = 0; i < highlishtFilters.length; i++) {
            options[i + 1] = ListOptions.createOption(highlishtFilters[i]);
        }
        return options;
    }
    
    private void editHighlightFilters() {
        final PoiSettings poiSettings = appState.getMapStore();
        int selectedFilterIdx = 0;
        // Rebuilds the list from getFilters on each pass, so adds, edits and removals show at
        // once. The loop ends only when the list is closed.
        while (true) {
            final String[] highlishtFilters = poiSettings.getFilters();
            final ListEntry[] options = buildFilterOptions(highlishtFilters);
            final ViewHolder filtersOptionsDialog = ui.showChoice(
                    Messages.get(665), options);
            final OptionCommand selectedOption = filtersOptionsDialog.getSource();
            if (selectedOption.option == null) {
                break;
            }
            selectedFilterIdx = selectedOption.index;
            if (0 == selectedFilterIdx) {
                final TextFieldItem poiFilterNameProp =
                    new TextFieldItem(661, "", 100);
                if (ui.confirmPropertiesById(661, 
                      new PropertyList(poiFilterNameProp).withItem(new StringFormItem(662)))) {
                    final String filter = poiFilterNameProp.getValue();
                    // An empty name needs an extra confirmation. Declining shows the list again
                    // without adding, while accepting adds the empty filter.
                    if ("".equals(filter) && !ui.confirmById(71, 653)) {
                        continue;
                    }
                    poiSettings.addFilter(filter);
                }
            } else if (0 < selectedFilterIdx) {
                // Undoes the shift by one from buildFilterOptions.
                final int optionIndex = selectedFilterIdx - 1;
                final String filterName = highlishtFilters[optionIndex];
                final TextFieldItem poiFilterNameProp =
                        new TextFieldItem(663, filterName, 100);
                final Command cmdRemoveFilter = new Command(Messages.get(664), Command.ITEM, 1);
                final Command result = ui.editPropertiesById(663,
                        new PropertyList(poiFilterNameProp), new Command[] { cmdRemoveFilter });
                // Any result other than remove or OK leaves the filter unchanged.
                if (result == cmdRemoveFilter) {
                    poiSettings.removeFilter(optionIndex);
                } else if (result == ui.okCommand) {
                    poiSettings.replaceFilter(optionIndex,
                            poiFilterNameProp.getValue());
                }
            }
        }
    }

    private void editNumberShowing() {
        // Defaults to 20 when nothing is stored.
        final IntegerInputField property =
            new IntegerInputField(669,
                    (int) settingsStore.getLong("settings.showing.poi.numbers", 20));
        // Reopens the field until a value is accepted or the dialog is cancelled. Negative values
        // only show a message, and values above 30 need a yes; e.g. 45 answered with no shows the
        // field again.
        while (ui.confirmPropertiesById(669, new PropertyList(property))) {
           final int number = property.getValue();
           if (number < 0) {
              ui.showInfoById(607);
           } else if (number <= 30 ||
                 ui.showYesNo("", Messages.get(606))) {
              settingsStore.setLong("settings.showing.poi.numbers", number);
              return;
           }
        }
    }

    private void editNameShowing() {
        final CheckBoxItem property =
            new CheckBoxItem(668, 470,
                    settingsStore.getBoolean("settings.showing.poi.names", true));
        // storeTo writes the checkbox state only on confirmation.
        if (ui.confirmPropertiesById(668, new PropertyList(property))) {
           property.storeTo(settingsStore, "settings.showing.poi.names");
        }
    }

}
