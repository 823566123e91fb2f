/*
 * Shows three map settings (background map, auto zoom in navigation, color scheme) in one property
 * dialog and writes them back only when the dialog is confirmed. The two checkboxes read and write
 * the user points registry store, and the color choice goes through the server store's color
 * scheme.
 */
package unnamed;

import java.io.IOException;

/**
 * Map settings screen.
 */
public class MapSettingsScreen extends BaseScreen2
{
	private final SettingsStore trackSettings;
	private final PaintingSkin mapSettings;

	public MapSettingsScreen(AppController console)
	{
		super(console);
		AppSettings settings = console.getSession();
		trackSettings = settings.getUserPointsRegistry();
		mapSettings = settings.getServerStore();
	}

	public void refresh()
	{
		PropertyList root = new PropertyList();

		CheckBoxItem backgroundMapEnabledItem =
			new CheckBoxItem(47, 48, trackSettings.getBoolean("user.bgmap_visible", true));
		backgroundMapEnabledItem.setHelpId(49);
		root.add(backgroundMapEnabledItem);
		
		CheckBoxItem autoZoomInNavigationItem =
			new CheckBoxItem(33, 625, trackSettings.getBoolean("settings.auto.zoom", true));
		root.add(autoZoomInNavigationItem);

		// The options are two message strings, so the selected index is 0 or 1 and becomes the
		// stored byte.
		ChoiceSetting mapColorPropertyItem = new ChoiceSetting(472, new String[] { Messages.get(473), Messages.get(471) }, mapSettings.getColorScheme());
		root.add(mapColorPropertyItem);

		// Nothing is saved when the dialog is cancelled.
		if (ui.confirmPropertiesById(631, root)) {
			saveBackgroundMap(backgroundMapEnabledItem);
			autoZoomInNavigationItem.storeTo(trackSettings, "settings.auto.zoom");
			// A failed color write shows an error, but the background map and auto zoom settings
			// have already been saved by then.
			if (mapColorPropertyItem.isActive()) {
				try {
					mapSettings.setColorScheme((byte) mapColorPropertyItem.getSelectedIndex());
				} catch (IOException e) {
					ui.showErrorById(494);
				}
			}
		}
	}

	/**
	 * Saves the background map setting and applies it.
	 * @param backgroundMapEnabledItem background map property
	 */
	private void saveBackgroundMap(CheckBoxItem backgroundMapEnabledItem)
	{
		// The setting is written only when the item reports active, and the map is loaded or
		// cleared at once so the change shows without a restart.
		if (backgroundMapEnabledItem != null && backgroundMapEnabledItem.isActive())
		{
			boolean isBackgroundEnabled = backgroundMapEnabledItem.isChecked();
			trackSettings.setBoolean("user.bgmap_visible", isBackgroundEnabled);
			RouteController mapManager = context.getMapController();
			if (isBackgroundEnabled) {
				mapManager.loadBackgroundMap();
			} else {
				mapManager.clearBackgroundMap();
			}
		}
	}
}
