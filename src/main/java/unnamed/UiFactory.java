/*
 * Creates and inspects the app's commands and screens. Commands are built from a label array and
 * an enabled flag, and can be queried for their label, enabled state, alias and copy. The screen
 * builders take a title, back, menu or refresh commands, menu items and content such as option
 * lists, form fields, waypoints or POI categories.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public interface UiFactory
{
    Command createCommand(String[] labels, boolean enabled);

    String getCommandLabel(Command command);

    boolean isCommandEnabled(Command command);

    Command getCommandAlias(Command command);

    Command getCommandCopy(Command command);

    Displayable createListScreen(String title, Command back, Command select, Command[] commands, OptionList options, boolean showBackItem);

    /**
     * wrapDisplayable returns an OptionCommand and createCommandScreen returns a RouteEditor,
     * where the other builders return a Displayable.
     */
    OptionCommand wrapDisplayable(Displayable screen, Command menu, boolean refresh);

    Displayable createTextScreen(String title, String text, Command back, Command refresh, Command[] menuItems, TextState defaultState);

    Displayable createFormScreen(String title, String submitLabel, Command back, Command menu, Command refresh, Command[] menuItems, String serverId, HintDictionary hints, FormItem[] fields);

    RouteEditor createCommandScreen(String title, Command back, Command commandItem, Command menu, Command[] menuItems, String serverId, WaypointList commandProvider, HintDictionary hints);

    DisplayableProvider createDisplayableProvider(String title, String serverUrl, Command menu);

    Displayable createOptionScreen(OptionList options, Command back, Command cancel, Command confirm, Command[] menuItems, boolean refresh, UiController callback);

    Displayable createCategoryScreen(String title, PoiCategorySettings poiCategories, IconCache poi, Command back, Command cancel, Command[] menuItems);
}
