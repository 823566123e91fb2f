/*
 * Offers a list of actions on a map point and runs the chosen one, looping until the user backs
 * out or an action reports completion. refresh picks a point through a selector and opens
 * showPointMenu. showRoutePoints does the same for points picked on the map, starting each pick
 * from the last point. showPointMenu returns true when the whole flow should end, and its advanced
 * submenu returns null to mean "stay in the point menu".
 */
package unnamed;

import java.util.Vector;

/**
 * Menu of actions on a point.
 */
public class PointActionMenu extends BaseScreen2 {

    public PointActionMenu(final AppController context) {
        super(context, false);
    }
	/**
	 * Let the user select a point and show its menu.
	 */
    public void refresh() {
        context.getSession().getTripSettingsStore().reset();

        MapPoint point = new PoiSelector(context).select();
        if (point != null) {
            showPointMenu(point, false);
        }
    }

    /**
     * Show point menu and handle the actions for the point
     *
     * @param point the point to take action on
     * @param fromMap <code>true</code> if originated from a map menu
     */
    public boolean showPointMenu(final MapPoint point, final boolean fromMap) {

        // A null point counts as a completed action, so a looping caller such as showRoutePoints
        // stops.
        if (point == null) {
            return true;
        }

        // Build the caption
        String captionText = point.getTruncatedName(-1);
        // An empty name falls back to a generic caption text.
        if (captionText.length() == 0) {
            captionText = Messages.get(551);
        }

        ListEntry leadToOption = ListOptions.createOption(391, null, new IconItem(ui, 29), skipIcons);
        ListEntry newMyPoint = ListOptions.createOption(846, null, new IconItem(ui, 75), skipIcons);
        ListEntry sendSMSOption = ListOptions.createOption(337, null, new IconItem(ui, 93), skipIcons);
        ListEntry sendToFacebook = ListOptions.createOption(591, null, new IconItem(ui, 22), skipIcons);
        ListEntry showOption = ListOptions.createOption(762, null, new IconItem(ui, 117), skipIcons);
        ListEntry advancedOption = ListOptions.createOption(434, null, new IconItem(ui, 1), skipIcons);

        // Build a dynamic list of options
        Vector opt = new Vector();
        // The option list depends on context: lead-to only with GPS, show-on-map only when not
        // already coming from the map, and save only for points not yet saved. For example, a
        // saved point opened from the map without GPS offers three options.
        if (context.supportsGps()) {
            opt.addElement(leadToOption);
        }
        if (!fromMap) {
            opt.addElement(showOption);
        }
        opt.addElement(sendSMSOption);
        opt.addElement(sendToFacebook);
        if (!PlaceSaver.isSaved(point)) {
            opt.addElement(newMyPoint);
        }
        opt.addElement(advancedOption);
        ListEntry[] options = new ListEntry[opt.size()];
        opt.copyInto(options);


        // The choice is shown again after each action that does not end the menu; backing out
        // returns false.
        while (true) {
            ListEntry selectedOption = ui.showChoice(captionText, options).getSource().option;
            if (selectedOption == null) {
                break;
            }
            else if (selectedOption == leadToOption) {
                try {
                    // Only a successful navigation start ends the whole flow with true; a
                    // ProblemException is shown and the menu reappears.
                    if (new NavigationMenu(context).navigateTo(context.getMapController(), point, false)) {
                        return true;
                    }
                }
                catch (ProblemException e) {
                    // Show the error
                    ui.handleException(e);
                }
            } else if (selectedOption == showOption) {
                MapPoint newPoint = MapView.selectPoint(context, point);
                // The nested menu runs with fromMap true, so it hides this option; when it reports
                // completion, this menu closes too but still returns false.
                if ((newPoint != null) && (showPointMenu(newPoint, true))) {
                    break;
                }
            } else if (selectedOption == newMyPoint) {
                if (new PlaceSaver(context).savePoint(point)) {
                    ui.showInfoById(857);
                    break;
                }
            } else if (selectedOption == sendSMSOption) {
                if (new MessagesScreen(context).sendPoint(point)) {
					break;
				}
            } else if (selectedOption == sendToFacebook) {
                if (new PointActionHandler(context).handlePoint(point)) {
					break;
				}
			} else if (selectedOption == advancedOption) {
                Boolean result = showAdvancedMenu(captionText, point);
                // A null result means the user left the submenu, so the point menu is shown again.
                if (result != null) {
                    return result.booleanValue();
                }
            } 
        }

        return false;
    }

    /**
     * Returns null when the user backs out, the route start result when it is non-null, and TRUE
     * after the azimuth view; a null route result shows this submenu again.
     */
    private Boolean showAdvancedMenu(String captionText, final MapPoint point) {
        ListEntry addToTrip = ListOptions.createOption(889);
        ListEntry azimuthOption = ListOptions.createOption(760);
        ListEntry[] options = {addToTrip, azimuthOption};
        while (true) {
            ListEntry selectedOption = ui.showChoice(captionText, options).getSource().option;
            if (selectedOption == null) {
                break;
            } else if (selectedOption == addToTrip) {
                Boolean result = new NavigationMenu(context).startRouteTo(selectedOption.getText(), point);
                if (result != null) {
                    return result;
                }
            } else if (selectedOption == azimuthOption) {
                GeoPoint routePoint = new GeoPoint(context.getMapModel().getCenter());
                if (routePoint != null) {
                    MapView.selectPoint(context, point, true).show();
                }
                return Boolean.TRUE;
            }
        }
        return null;
    }

    /**
     * Let the user pick points on the map and show the menu of each
     * picked point.
     *
     */
    public void showRoutePoints(GeoPoint coordinates) {
        while (true) {
            // The first pick starts at the given coordinates, or with no start point if they are
            // null, and each later pick starts at the previous point. The loop ends when nothing
            // is picked or a point menu reports completion.
            MapPoint point = MapView.pickPoint(context,
                (coordinates != null) ? new MapPoint(coordinates) : null,
                true);
            if (point == null) {
                break;
            }
            PoiSelector.rememberPoint(ui, point);
            if (showPointMenu(point, true)) {
                break;
            }
            coordinates = new GeoPoint(point);
        }
    }
}
