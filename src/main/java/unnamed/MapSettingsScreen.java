package unnamed;

import java.io.IOException;

/**
 * Map settings screen.
 */
public class MapSettingsScreen extends BaseMenuScreen
{
	private final SettingsStore trackSettings;
	private final PaintingSkin mapSettings;

	public MapSettingsScreen(AppContext console)
	{
		super(console);
		UserSettings settings = console.getSession();
		trackSettings = settings.getUserPointsRegistry();
		mapSettings = settings.getServerStore();
	}

	public void refresh()
	{
		PropertyList root = new PropertyList();

		BooleanProperty backgroundMapEnabledItem =
			new BooleanProperty(47, 48, trackSettings.getBoolean("user.bgmap_visible", true));
		backgroundMapEnabledItem.setHelpId(49);
		root.add(backgroundMapEnabledItem);
		
		BooleanProperty autoZoomInNavigationItem =
			new BooleanProperty(33, 625, trackSettings.getBoolean("settings.auto.zoom", true));
		root.add(autoZoomInNavigationItem);

		ChoiceList mapColorPropertyItem = new ChoiceList(472, new String[] { Messages.get(473), Messages.get(471) }, mapSettings.getColorScheme());
		root.add(mapColorPropertyItem);

		if (ui.confirmPropertiesById(631, root)) {
			saveBackgroundMap(backgroundMapEnabledItem);
			autoZoomInNavigationItem.saveTo(trackSettings, "settings.auto.zoom");
			if (mapColorPropertyItem.isChanged()) {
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
	private void saveBackgroundMap(BooleanProperty backgroundMapEnabledItem)
	{
		if (backgroundMapEnabledItem != null && backgroundMapEnabledItem.isChanged())
		{
			boolean isBackgroundEnabled = backgroundMapEnabledItem.getValue();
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
