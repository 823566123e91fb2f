/*
 * Drives the navigation menus. It builds an option list, shows it, and turns each choice into
 * planning and starting a trip until no option is selected. Planning goes through planTrip, which
 * loops over a route editor until every entered point resolves to a MapPoint or the editor is
 * dismissed. The resulting TripWaypoints then pass through showRouteMenu, createRouteView and
 * showViewPoint. Shared state lives in the session stores and the RouteController, which several
 * paths reset or clear before a new route.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public class NavigationMenu extends BaseScreen2 {

    public NavigationMenu(final AppController context) {
        super(context, false);
    }

    /**
     * Rebuilds the options on each call. lastUsedOption and myPointsOption need GPS support, their
     * registry flag and a non-empty store. fromHereToOption and continueOption need GPS only. The
     * last two options are always added.
     */
    public void refresh() {
        final ListEntry lastUsedOption =
                ListOptions.createOption(545, null,
                        new IconItem(controller, 33), 546, skipIcons);
        final ListEntry myPointsOption =
                ListOptions.createOption(540, null,
                        new IconItem(controller, 74), 541, skipIcons);
        final ListEntry fromHereToOption =
                ListOptions.createOption(391, null,
                        new IconItem(controller, 29), 392, skipIcons);
        final ListEntry continueOption =
                ListOptions.createOption(
                        221, null, new IconItem(controller, 12), 222, skipIcons);
        final ListEntry tripViewOption =
                ListOptions.createOption(804, null,
                        new IconItem(controller, 135), 805, skipIcons);
        final ListEntry navigationDemoOption =
                ListOptions.createOption(
                        376, null, new IconItem(controller, 18), skipIcons);
        final GpsFacade gpsFacade = context.getNavigationLayer();
        final Vector optVector = new Vector();
        if (context.supportsGps()) {
            // Two flags gate the first two options; both default to true when nothing is stored.
            final boolean[] navigateMenuFlags =
                    context.getSession().getUserPointsRegistry().getBooleans(
                            "navigate.menu.options", new boolean[]{true, true});
            if (navigateMenuFlags[0] && context.getSession()
                    .getMapSettingsStore().size() > 0) {
                optVector.addElement(lastUsedOption);
            }
            if (navigateMenuFlags[1]
                    && context.getSession().getContactStore().getPointCount() > 0) {
                optVector.addElement(myPointsOption);
            }
            optVector.addElement(fromHereToOption);
            optVector.addElement(continueOption);
        }
        optVector.addElement(tripViewOption);
        optVector.addElement(navigationDemoOption);
        final ListEntry[] options =
                new ListEntry[optVector.size()];
        optVector.copyInto(options);
        final ViewHolder dialog = controller
                .showChoiceById(375, options);
        // Each pass reads the current option from the same dialog. A null option ends the loop,
        // and a ProblemException from any branch is reported while the loop keeps running.
        while (true) {
            final RouteController mapManager = context.getMapController();
            try {
                final ListEntry selectedOption = dialog.getSource().option;
                if (selectedOption != null) {
                    if (selectedOption == lastUsedOption) {
                        // A GPS error is only shown as information; point selection and navigation
                        // still go ahead.
                        final String errorMessage = gpsFacade.getErrorMessage();
                        if (errorMessage != null) {
                            controller.showInfo(errorMessage);
                        }
                        context.getSession().getTripSettingsStore().reset();
                        final MapPoint point =
                                new PoiSelector(context).pick(
                                        Messages.get(545),
                                        (MapPoint[]) null, (PointList) null);
                        if (point != null) {
                            // The chosen point is remembered before navigateTo runs, so it is kept
                            // even if the route menu is then declined.
                            PoiSelector.rememberPoint(controller, point);
                            navigateTo(mapManager, point, false);
                        }
                    } else if (selectedOption == myPointsOption) {
                        final String errorMessage = gpsFacade.getErrorMessage();
                        if (errorMessage != null) {
                            controller.showInfo(errorMessage);
                        }
                        context.getSession().getTripSettingsStore().reset();
                        final MapPoint point =
                                new PoiSelector(context).pickFromFavorites(
                                        Messages.get(540), null);
                        if (point != null) {
                            PoiSelector.rememberPoint(controller, point);
                            navigateTo(mapManager, point, false);
                        }
                    } else if (selectedOption == fromHereToOption) {
                        navigateFromHereTo(gpsFacade, mapManager,
                                selectedOption.getText());
                    } else if (selectedOption == continueOption) {
                        continueTrip(mapManager);
                    } else if (selectedOption == tripViewOption) {
                        // The second argument is the message id used as the menu caption, and the
                        // third is the view type later passed to createTripView.
                        showTripMenu(mapManager, 804, 0);
                    } else if (selectedOption == navigationDemoOption) {
                        showTripMenu(mapManager, 376, 3);
                    }

                } else {
                    break;
                }
            } catch (ProblemException e) {
                controller.handleException(e);
            }
        }
    }

    /**
     * Reports any GPS error, resets the trip settings and plans with no source points. Only when
     * planning returns a declaration does it clear the map controller and start the trip, with
     * leadTo set to true.
     */
    public void navigateFromHereTo(final GpsFacade gpsFacade,
            final RouteController mapManager, final String captionText)
            throws ProblemException {
        final String errorMessage = gpsFacade.getErrorMessage();
        if (errorMessage != null) {
            controller.showInfo(errorMessage);
        }
        context.getSession().getTripSettingsStore().reset();
        final TripWaypoints decl =
                planTrip(captionText, (WaypointList) null);
        if (decl != null) {
            mapManager.clearAll();
            startTrip(decl, mapManager, false, true, false);
        }
    }

    /**
     * Uses view type 0 for a walking trip and 2 otherwise, and loads the stored map only if the
     * controller already has waypoints. Unlike showTripView, it opens no point menu afterwards.
     */
    public void continueTrip(final RouteController mapManager)
            throws ProblemException {
        final MapView tv =
                createTripView(isWalkingTrip((Byte) null) ? 0
                        : 2);
        if (mapManager.hasWaypoints()) {
            showTripInfo(mapManager);
        }
        tv.show();
    }

    public void showTripView(final RouteController mapManager)
            throws ProblemException {
        final MapView tv = createTripView(0);
        if (mapManager.hasWaypoints()) {
            showTripInfo(mapManager);
        }
        tv.show();
        showViewPoint(tv);
    }

    /**
     * Builds a two-point list: a named point from PointFactory, then the target. The result is
     * false when the route menu is declined or no route view is created. When dontAskAnyQuestions
     * is true, the menu is skipped.
     */
    public boolean navigateTo(final RouteController mapManager,
            final MapPoint point, final boolean dontAskAnyQuestions)
            throws ProblemException {
        final WaypointList waypoints = new WaypointList();
        waypoints.add(PointFactory.createNamedPoint());
        waypoints.appendPoint(point);
        return startTrip(new TripWaypoints(this, waypoints,
                        null), mapManager, false, true,
                dontAskAnyQuestions);
    }

    /**
     * Reshows the editor on each pass. A consumed command returns null. An accepted command
     * resolves text entries and returns a trip, unless a lookup was abandoned. The dispatch
     * command lets the user pick among already-resolved points, and the advanced command refreshes
     * the editor options.
     */
    private TripWaypoints planTrip(final String caption,
            final WaypointList srcPoints) {
        final AppSettings userSettings = context.getSession();
        final SettingsStore registry = userSettings
                .getUserPointsRegistry();
        // The stored flag triggers the service check, whose failures escape unchecked. A positive
        // reply clears the flag, so later plans skip the check.
        if (registry.getBoolean(
                "user.should_check_trip_services", false)) {
            checkTripServices();
        }
        final SearchHistory pp = userSettings.getProfileStore();
        final Command acceptCmd =
                new Command(Messages.get(896),
                        Command.SCREEN, 0);
        final Command advancedCmd =
                new Command("", Command.SCREEN, 0);
        final UiFactory uiFactory = context.getResourceProvider().getUiFactory();
        final String additionalHints = userSettings.getSearchExample();
        // Uses the resource provider's UI factory when there is one and RouteEditorScreen
        // otherwise. Both receive the same caption, hints, source points and a new search model.
        final RouteEditor planner = uiFactory != null
                ? uiFactory.createCommandScreen(caption,
                acceptCmd, advancedCmd,
                controller.cancelCommand,
                null, additionalHints, srcPoints,
                pp.createSearchModel())
                : new RouteEditorScreen(context,
                caption, additionalHints, srcPoints,
                pp.createSearchModel());
        while (true) {
            final Command cmd = planner.wrapCommand(
                    controller.showPrioritized(
                            new DisplayableEntry(planner.getDisplayable())));
            if (planner.isConsumed(cmd)) {
                return null;
            } else if (planner.acceptsCommand(cmd)) {
                final Hashtable routePoints = planner.getRoutePoints();
                final PositionSource lp = context.getMapModel();
                final PlaceInfo ref = lp.getLocation();
                final Byte generalTripType = planner.getTripTypeCode();
                // resolveRoutePoints replaces String entries in place with picked points. The
                // table is then read by keys 0 to size-1, so array order follows key order.
                if (resolveRoutePoints(routePoints, ref)) {
                    final MapPoint[] points =
                            new MapPoint[
                                    routePoints.size()];
                    for (int i = 0; i < points.length; ++i) {
                        points[i] = (MapPoint) routePoints
                                .get(new Integer(i));
                    }
                    // The notice for trip type 2 appears once; setting the registry flag
                    // afterwards suppresses it on later plans.
                    if (generalTripType != null
                            && generalTripType.byteValue() ==
                            2
                            && !registry.getBoolean(
                            "walking.trip.warning",
                            false)) {
                        controller.showInfoById(
                                884);
                        registry.setBoolean(
                                "walking.trip.warning",
                                true);
                    }
                    return new TripWaypoints(this,
                            new WaypointList(
                                    new PointList(points)),
                            generalTripType);
                } else {
                    // After an abandoned lookup the editor gets back the partly resolved table,
                    // and the loop shows it again.
                    planner.onPointsValidated(
                            routePoints);
                }
            } else if (planner.dispatchCommand(
                    cmd)) {
                final Hashtable routePoints = planner.getRoutePoints();
                // Only entries already resolved to MapPoint are offered, in key order. For
                // example, keys {0: point, 1: "text", 2: point} offer two points.
                final Vector verified = new Vector();
                for (int i = 0, size = routePoints.size(); i < size; ++i) {
                    final Object value = routePoints.get(new Integer(i));
                    if (value instanceof MapPoint) {
                        verified.addElement(value);
                    }
                }
                final MapPoint[] points = new MapPoint[verified.size()];
                verified.copyInto(points);
                planner.onPointSelected(new PoiSelector(context).pick(Messages
                        .get(551), new PointList(points)));
            } else if (planner.isAdvancedCommand(cmd)) {
                planner.updateOptions();
            }
        }
    }

    /**
     * Walks keys 0 to size-1 and asks the user to pick a point for each String entry, searching
     * its text near ref. Returns false at the first cancelled pick, leaving earlier entries
     * already replaced in the table.
     */
    private boolean resolveRoutePoints(final Hashtable routePoints,
            final PlaceInfo ref) {
        final PoiSelector ps = new PoiSelector(context);
        for (int i = 0, size = routePoints.size(); i < size; ++i) {
            final Integer key = new Integer(i);
            final Object value = routePoints.get(key);
            if (value instanceof String) {
                final String text = (String) value;
                final MapPoint p =
                        ps.pick(formatWaypointCaption(text, i, size),
                                text, ref);
                if (p == null) {
                    return false;
                }
                routePoints.put(key, p);
            }
        }
        return true;
    }

    /**
     * Example: the third of four entries with text "park" gives the message text followed by ":
     * park (3/4)".
     */
    private String formatWaypointCaption(final String text, final int i,
            final int size) {
        return new StringBuffer().append(Messages.get(551)).append(':').append(' ')
                .append(text).append(' ').append('(').append(i + 1).append('/')
                .append(size).append(')').toString();
    }

    /**
     * Runs a handshake job and inspects the reply. A true "tsk" clears the stored check flag.
     * Otherwise a present "pmk" becomes a ServiceError, else "admk" becomes an ErrorMessage, each
     * thrown inside MarkerException. Every throwable, including these, is rethrown unchecked.
     */
    private void checkTripServices() {
        try {
            final PropertyBag reqProps = new PropertyBag();
            final HandshakePacket job = HandshakePacket.create(reqProps);
            controller
                    .runJobById(192, job);
            final PropertyBag properties = job.getProperties();
            final Boolean hasServices = properties.getBoolean("tsk");
            if (hasServices != null && hasServices.booleanValue()) {
                AppController.getInstance().getSession().getUserPointsRegistry().setBoolean(
                        "user.should_check_trip_services", false);
            } else {
                final String buyingMessage = properties.getString("pmk");
                if (buyingMessage == null) {
                    final ErrorMessage errorMessage =
                            new ErrorMessage(properties.getString("admk"));
                    throw new MarkerException(errorMessage);
                } else {
                    final ServiceError serverError =
                            new ServiceError(-1, buyingMessage);
                    throw new MarkerException(serverError);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Starts from a cleared controller and, once navigation returns, rebuilds the main menu
     * through refresh.
     */
    public void navigateToDestination(final MapPoint destination) {
        try {
            final RouteController mapManager = context.getMapController();
            mapManager.clearAll();
            navigateTo(mapManager, destination, false);
            refresh();
        } catch (ProblemException e) {
            controller.handleException(e);
        }
    }

    /**
     * Same as navigateToDestination except that navigateTo skips the route menu.
     */
    public void navigateToDestinationSkipQuestions(
            final MapPoint destination) {
        try {
            final RouteController mapManager = context.getMapController();
            mapManager.clearAll();
            navigateTo(mapManager, destination, true);
            refresh();
        } catch (ProblemException e) {
            controller.handleException(e);
        }
    }

    /**
     * Without a stored map the menu is skipped and a new trip is planned directly. Otherwise the
     * three-option menu repeats until dismissed. A WrappedIOException from any path is rewrapped
     * as a ProblemException.
     */
    private void showTripMenu(final RouteController manager,
            final int captionText, final int viewType)
            throws ProblemException {
        final ListEntry lastUsedTrip =
                ListOptions.createOption(533);
        final ListEntry fromToTrip =
                ListOptions.createOption(388);
        final ListEntry manageTripOption =
                ListOptions.createOption(900);
        final ListEntry[] options =
                new ListEntry[]{lastUsedTrip, fromToTrip, manageTripOption};
        try {
            if (!context.getSession().getTripInfoStore()
                    .isMapAvailable()) {
                planAndShow(fromToTrip.getText(), manager, viewType);
            } else {
                while (true) {
                    final ListEntry selectedOption = controller.showChoiceById(
                            captionText, options).getSource().option;
                    if (selectedOption == null) {
                        break;
                    } else if (selectedOption == lastUsedTrip) {
                        // A non-zero view type falls back to 0 for a walking trip. For example,
                        // viewType 3 with a stored walking trip type gives 0, and viewType 3
                        // without one stays 3.
                        final int vType =
                                viewType == 0
                                        || !isWalkingTrip((Byte) null)
                                        ? viewType
                                        : 0;
                        final MapView view = createTripView(vType);
                        showTripInfo(manager);
                        view.show();
                        showViewPoint(view);
                    } else if (selectedOption == fromToTrip) {
                        manager.clearAll();
                        planAndShow(selectedOption.getText(), manager, viewType);
                    } else if (
                            selectedOption == manageTripOption) {
                        // Plans from the stored waypoints with current-position entries removed.
                        // The route view opens only when the route menu is accepted.
                        final TripWaypoints decl =
                                planTripFrom(selectedOption
                                        .getText());
                        if (decl != null) {
                            if (showRouteMenu(decl, false,
                                    getDisableFlag(
                                            decl.waypoints,
                                            false))) {
                                final int vType =
                                        viewType == 0 ||
                                                !isWalkingTrip(
                                                        decl.tripType)
                                                ? viewType
                                                : 0;
                                showViewPoint(
                                        createRouteView(
                                                decl,
                                                context.getMapController(),
                                                vType));
                            }
                        }
                    }
                }
            }
        } catch (WrappedIOException e) {
            throw new ProblemException(Messages.get(166),
                    e);
        }
    }

    /**
     * Maps 0 to 4 to the matching MapView factory; any other value returns null.
     */
    private MapView createTripView(final int viewType) {
        switch (viewType) {
            case 0:
                return MapView.createType0(context);
            case 1:
                return MapView.createType1(context);
            case 2:
                return MapView.createType2(context);
            case 3:
                return MapView.createType3(context);
            case 4:
                return MapView.createType4(context);
            default:
                return null;
        }
    }

    /**
     * Opens the point menu only for a non-null view in map mode that has a current point.
     */
    private void showViewPoint(final MapView view) {
        if (view != null && view.isMapMode()) {
            final MapPoint point = view.getPoint();
            if (point != null) {
                new PointActionMenu(context)
                        .showPointMenu(point, true);
            }
        }
    }

    /**
     * Returns null before touching any store when the server link cannot connect. A GpsRecord
     * start point takes the best known location, updated in place while rerouting and replaced
     * otherwise. No location raises a ProblemException. The course comes from the navigation layer
     * only when the location is empty and stays NaN otherwise.
     */
    private MapView createRouteView(final TripWaypoints decl,
            final RouteController manager, final int viewType)
            throws ProblemException {
        if (!context.getServerLink().canConnect(controller)) {
            return null;
        }
        context.getSession().getWaypointStore().resetStats();
        final WaypointList waypoints = decl.waypoints;
        float course = Float.NaN;
        final MapPoint startPoint = waypoints.getCurrentPoint();
        if (startPoint instanceof GpsRecord) {
            final PlaceInfo location =
                    context.getMapModel().getBestLocation();
            if (location == null) {
                throw new ProblemException(Messages.get(895));
            }
            if (location.isEmpty()) {
                course = context.getNavigationLayer()
                        .getCourse();
            }
            if (waypoints.isRerouting()) {
                startPoint.setCoordinates(location);
            } else {
                waypoints.replace(startPoint, new MapPoint(location));
            }
        }
        return openView(manager, viewType, waypoints, course);
    }

    /**
     * Creates the view, requests navigation with the waypoints and course, then shows and returns
     * the view.
     */
    private MapView openView(final RouteController manager,
            final int viewType, final WaypointList waypoints,
            final float course) {
        final MapView view = createTripView(viewType);
        manager.requestNavigation(waypoints, course);
        view.show();
        return view;
    }

    /**
     * Stored dates are passed to the route menu only when usePreviousTimes is set; otherwise it
     * gets null.
     */
    private boolean showRouteMenu(final TripWaypoints decl,
            final boolean usePreviousTimes,
            final long disablePropertiesFlag) {
        final WaypointList waypoints = decl.waypoints;
        final RouteMenu routeMenu = new RouteMenu(context);
        PropertyBag dates = null;
        if (usePreviousTimes) {
            dates = context.getSession()
                    .getTripSettingsStore()
                    .getDates();
        }
        return routeMenu.show(false, decl.tripType,
                dates, disablePropertiesFlag);
    }

    /**
     * Returns 1 only when the saved point is a GpsRecord and leadTo is true, else 0. Only
     * startTrip passes a leadTo other than false, so only its calls can produce 1.
     */
    private long getDisableFlag(final WaypointList waypoints,
            final boolean leadTo) {
        if (waypoints.getSavedPoint() instanceof GpsRecord &&
                leadTo) {
            return 1;
        }
        return 0L;
    }

    /**
     * A null argument falls back to the trip type in the trip info store; only type 3 counts as
     * walking.
     */
    private boolean isWalkingTrip(final Byte gtt) {
        final Byte gtType = gtt != null
                ? gtt
                : context.getSession().getTripInfoStore().getTripType();
        return gtType != null && gtType.byteValue() == 3;
    }

    /**
     * Checks the declaration's trip type first, then the profile found by the user.trip_type
     * registry id (default 0). Either one being 3 makes the trip pedestrian.
     */
    private boolean isPedestrianTrip(final TripWaypoints decl) {
        if (decl.tripType != null
                && decl.tripType.byteValue() == 3) {
            return true;
        }
        final AppSettings userSettings = context.getSession();
        final int previouslySelectedTripTypeId =
                (int) userSettings.getUserPointsRegistry().getLong(
                        "user.trip_type", 0L);
        final TripProfile type = userSettings.getTripType()
                .getTrip(previouslySelectedTripTypeId);
        return type.getGeneralTripType() == 3;
    }

    private void planAndShow(final String caption,
            final RouteController manager, final int viewType)
            throws ProblemException {
        final TripWaypoints decl =
                planTrip(caption, (WaypointList) null);
        if (decl != null && showRouteMenu(decl, false,
                getDisableFlag(decl.waypoints, false))) {
            final int vType = viewType == 0 || !isPedestrianTrip(decl)
                    ? viewType
                    : 0;
            showViewPoint(createRouteView(decl, manager, vType));
        }
    }

    /**
     * With dontAskAnyQuestions the route menu is skipped and the trip always proceeds. The view
     * type is 0 for a pedestrian trip, 2 with GPS support and 1 otherwise. The result tells
     * whether a route view was created.
     */
    private boolean startTrip(final TripWaypoints decl,
            final RouteController manager,
            final boolean usePreviousTimes,
            final boolean leadTo,
            final boolean dontAskAnyQuestions)
            throws ProblemException {
        boolean result = true;
        if (!dontAskAnyQuestions) {
            result = showRouteMenu(decl, usePreviousTimes,
                    getDisableFlag(decl.waypoints, leadTo));
        }
        if (!dontAskAnyQuestions && !result) {
            return false;
        }
        final int viewType;
        if (isPedestrianTrip(decl)) {
            viewType = 0;
        } else if (context.supportsGps()) {
            viewType = 2;
        } else {
            viewType = 1;
        }
        final MapView view =
                createRouteView(decl, manager, viewType);
        showViewPoint(view);
        return view != null;
    }

    /**
     * Throws an informational ProblemException when no map is stored; otherwise loads the stored
     * map name into the controller.
     */
    private void showTripInfo(final RouteController manager)
            throws ProblemException {
        try {
            final TripInfoStorage tripInfo =
                    context.getSession().getTripInfoStore();
            if (!tripInfo.isMapAvailable()) {
                throw ProblemException.createInfo(Messages
                        .get(378));
            }
            manager.loadMap(tripInfo.getMapName());
        } catch (WrappedIOException e) {
            throw new ProblemException(Messages.get(166),
                    e);
        }
    }

    /**
     * Builds a new WaypointList from the stored waypoints and removes current-position entries
     * before planning with it.
     */
    private TripWaypoints planTripFrom(final String caption) {
        final WaypointList waypoints =
                new WaypointList(getWaypoints());
        waypoints.removeCurrentPositions();
        return planTrip(caption, waypoints);
    }

    /**
     * Returns null for a null point. Returns TRUE once planning produced a trip and startTrip ran,
     * and FALSE when planning returned null or a ProblemException was reported. The point is
     * appended to the getWaypoints list before planTripFrom reads the waypoints.
     */
    public Boolean startRouteTo(final String caption,
            final MapPoint point) {
        final WaypointList waypoints = getWaypoints();
        if (point != null) {
            waypoints.appendPoint(point);
            try {
                final TripWaypoints decl =
                        planTripFrom(caption);
                if (decl != null) {
                    startTrip(decl, context.getMapController(), true, false,
                            false);
                    return new Boolean(true);
                }
            } catch (ProblemException e) {
                controller.handleException(e);
            }
            return new Boolean(false);
        }
        return null;
    }

    private WaypointList getWaypoints() {
        return context.getSession()
                .getTripSettingsStore()
                .getWaypoints();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
