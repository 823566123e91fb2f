package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Lets the user choose a point: by address search, from the recent points, from My points, the current
 * position, or by a text matched against the stored points' names.
 */
public class PoiSelector {

    private final AppController context;

    private final UiController ui;

    public PoiSelector(AppController context) {
        this.context = context;
        this.ui = context.getUi();
    }

    /**
     * Remembers the point among the recent points.
     */
    public static void rememberPoint(UiController ui, MapPoint point) {
        // The recent points are held by the map settings store. If saving fails, an error is
        // shown, but the point stays added in memory.
        RecentPoints recent = AppController.getInstance().getSession().getMapSettingsStore();
        recent.addPoint(point);
        try {
            recent.save();
        } catch (WrappedIOException e) {
            ui.showErrorById(162);
        }
    }

    public MapPoint select() {
        return selectPoint(Messages.get(761));
    }

    public MapPoint selectPoint(String caption) {
        return selectPoint(caption, 0);
    }

    /**
     * @param mode 1 to offer the current position too
     */
    public MapPoint selectPoint(String caption, int mode) {
        // All four options exist, but only those put into the vector are shown. The selection is
        // compared by identity.
        ListEntry positionOption = ListOptions.createOption(86);
        ListEntry searchOption = ListOptions.createOption(761);
        ListEntry recentOption = ListOptions.createOption(545);
        ListEntry myPointsOption = ListOptions.createOption(540);
        Vector optVector = new Vector();
        if (mode == 1) {
            optVector.addElement(positionOption);
        }
        optVector.addElement(searchOption);
        // Recent points and My points are offered only when they hold any points.
        if (context.getSession().getMapSettingsStore().size() > 0) {
            optVector.addElement(recentOption);
        }
        if (context.getSession().getContactStore().getPointCount() > 0) {
            optVector.addElement(myPointsOption);
        }
        ListEntry[] options = new ListEntry[optVector.size()];
        optVector.copyInto(options);
        // Repeats until a point is chosen or the user backs out. An option that yields no point,
        // such as no known position or a cancelled sub-list, shows the choice again.
        while (true) {
            ListEntry selected = ui.showChoice(caption, options).getSource().option;
            MapPoint point = null;
            // A null option means the user backed out of the choice.
            if (selected == null) {
                return null;
            } else if (selected == positionOption) {
                PlaceInfo position = context.getMapModel().getBestLocation();
                if (position == null) {
                    ui.showInfoById(752);
                } else {
                    point = PointFactory.createNamedPoint();
                    point.setCoordinates(position);
                }
            } else if (selected == searchOption) {
                point = searchText(caption);
            } else if (selected == recentOption) {
                point = pick(selected.getText(), (MapPoint[]) null, (PointList) null);
            } else if (selected == myPointsOption) {
                point = pickFromFavorites(selected.getText(), null);
            }
            if (point != null) {
                return point;
            }
        }
    }

    /**
     * Lets the user choose one of the points, the recent points if none are given.
     */
    public MapPoint pick(String caption, MapPoint[] points, PointList marked) {
        // A null array means the recent points. They are read again on every call.
        if (points == null) {
            points = context.getSession().getMapSettingsStore().getPointsExcluding(null);
        }
        // With nothing to list, the user is told so and null is returned.
        if (points.length == 0) {
            ui.showInfoById(854);
            return null;
        }
        ListEntry[] options = new PointOptionBuilder(ui, context.getSession().getRouteStore())
                .buildMarkedOptions(points, false, null, marked);
        ListEntry selected = ui.showChoice(caption, options).getSource().option;
        return selected == null ? null : (MapPoint) selected.getValue();
    }

    public MapPoint pick(String caption, PointList points) {
        return pick(caption, (MapPoint[]) null, points); // the recent points, the route's own marked
    }

    /**
     * Resolves a text typed for a route point into a point.
     */
    public MapPoint pick(String caption, String text, PlaceInfo reference) {
        return searchPoint(caption, text, reference);
    }

    public MapPoint pickFromFavorites(String caption, PointList marked) {
        return pick(caption, context.getSession().getContactStore().getPoints(false), marked);
    }

    /**
     * Looks the text up among My points and the recent points; without a match, or if the user
     * wants another place, it is searched as an address.
     */
    public MapPoint searchPoint(String title, String query, PlaceInfo position) {
        Vector found = new Vector();
        RabinKarpMatcher matcher = new RabinKarpMatcher(query);
        context.getSession().getContactStore().collectPoints(matcher, found);
        context.getSession().getMapSettingsStore().findPoints(matcher, found);
        // The SMS handler may be absent. Its points are searched only when it is present.
        if (context.getSmsHandler() != null) {
            context.getSmsHandler().collectPoints(matcher, found);
        }
        // Without a match, the text goes straight to the address search with no list shown.
        if (found.isEmpty()) {
            return searchAddress(title, query);
        }
        MapPoint[] points = new MapPoint[found.size()];
        found.copyInto(points);
        ListEntry[] matches = new PointOptionBuilder(ui, context.getSession().getRouteStore())
                .buildOptions(points, false);
        ListEntry[] options = new ListEntry[matches.length + 1];
        System.arraycopy(matches, 0, options, 0, matches.length);
        // An extra last option lets the user search the text as an address even when points
        // matched.
        ListEntry searchOption = options[matches.length] = ListOptions.createOption(761);
        ListEntry selected = ui.showChoice(title, options).getSource().option;
        if (selected == null) {
            return null;
        }
        if (selected == searchOption) {
            return searchAddress(title, query);
        }
        return (MapPoint) selected.getValue();
    }

    /**
     * Shows the POI's details for the user to accept.
     *
     * @return the point, or null if the user went back
     */
    public PoiPoint select(PoiPoint point, int mode) {
        return ui.getDialogFactory().createPointDialog(point, null, mode).runUntilSettled() ? point : null;
    }

    /**
     * Lets the user type a text on the search screen (hints from the search history) and looks it up
     * as searchPoint does; null if the user went back.
     */
    private MapPoint searchText(String caption) {
        SearchScreen screen = new SearchScreen(context, caption, "",
                context.getSession().getProfileStore().createSearchModel(), null);
        // Repeats until the screen is left or a value is accepted. Other commands show the screen
        // again.
        while (true) {
            Command command = screen.wrapCommand(ui.showPrioritized(new DisplayableEntry(screen)));
            if (screen.isConsumed(command)) {
                return null;
            } else if (screen.acceptsCommand(command)) {
                return searchPoint(caption, screen.getSelectedValue(), context.getMapModel().getBestLocation());
            }
        }
    }

    private MapPoint searchAddress(String caption, String city) {
        // The search starts from the current point, with the typed text as its city. A null text
        // keeps the current point's city.
        Address address = PointFactory.createCurrentPoint();
        if (city != null) {
            address.setCity(city);
        }
        return new AddressSearch(ui, address).selectAddress(caption) ? address : null;
    }
}
