package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The map screen: the canvas hosting the map layer (MapLayer) and its overlays
 * (crosshair, navigation panel, zoom label, messages, popup map menu).
 * Types: 0 walking, 1 route view without GPS, 2 car guidance, 3 demo drive
 * (RouteGpsSimulator), 4 point on the map (browse, select, pick).
 */
public class MapView extends GameCanvas implements AppCanvas, MapViewListener, MapViewController, RouteEventListener,
    LabelSink
{
  /**
   * Map menu actions (indexes of MenuActionMap.labelIds) offered besides the key-bound ones. Left out:
   * position sending 6, traffic info 7, traffic 9, route overview 18, next manoeuvre 22, search nearby 34.
   */
  private static final int[] menuActions = {5, 8, 14, 15, 21, 23, 26, 29, 30, 31, 32, 33};

  /** Keys with one function (HelpMenu.keyMappings), each followed by its map action; 0x10000 a long press. */
  private static final int[] keyActions = {1, 0, 3, 1, 4, 24, 6, 2, 9, 10, 0, 4, 10, 11, 11, 13, 0x10000, 3, 0x10002, 17,
      0x10003, 27, 0x10007, 28};

  /** Labels of the point popup: point menu, send by SMS, azimuth, where am I. */
  private static final int[] pointLabels = {318, 337, 760, 59};

  private final AppController context;
  private final UiController ui;
  private final RouteController manager;
  private final int type;

  private final MapViewport viewport = new MapViewport();
  private final MapLayer mapLayer;
  private final CrosshairOverlay crosshair;
  private final NavigationPanel navigationPanel;
  private final ZoomControl zoomControl;
  private final MessageOverlay messages;
  private final PopupMenu popupMenu;
  private final PagedIconMenu mapMenu;
  private final IconMenu quickMenu;
  private final MapIconOverlay icons;
  private final ScrollableList tripList;
  private final ProgressBar progressBar;
  private final NightVisionCanvas arrowLayer;
  private final SunTimes sunTimes = new SunTimes();
  private final CanvasWidget[] widgets;
  private final MenuActionMap actions;
  private final KineticScroller scroller;
  private final SettingsStore settings;

  private final Command selectCommand;
  private final Command menuCommand;
  private final Command actionCommand;

  private SlotAllocator displayModel = new SlotAllocator(0, 0, 0, 0);
  private GpsFacade gps;
  private boolean running;
  private boolean following;
  private boolean snapping;
  private boolean nightMode;
  private boolean mapMode;
  private boolean fullScreen;
  private MapPoint point;
  private MapPoint target;
  private int pendingAction = -1;
  private ControlMarker marker;
  private boolean animating;
  private Boolean daylight;
  private MapJobData alternatives;
  private Poi poiCard;
  private MapPoint fetchedPoint;

  private volatile int heldKey = -1;
  private long heldUntil;
  /**
   * Polled by the timer queue. Once a key is held past heldUntil, it fires one long press (code |
   * 0x10000) on the UI thread and unregisters itself.
   */
  private final TimedTask longPress = new TimedTask()
  {
    public long getTime()
    {
      return 250;
    }

    public void update()
    {
      final int key = heldKey;
      if (key >= 0 && System.currentTimeMillis() > heldUntil)
      {
        // Clearing heldKey first stops keyReleased from also delivering a short press.
        heldKey = -1;
        context.getTimerQueue().removeListener(this);
        ui.postRunnable(new Runnable()
        {
          public void run()
          {
            onKey(key | 0x10000);
          }
        });
      }
    }
  };

  private boolean pressConsumed;
  private int lastX;
  private int lastY;
  private int pressX;
  private int pressY;
  private long lastDragTime;
  private double velocity;

  private MapView(AppController context, int type)
  {
    this.context = context;
    this.ui = context.getUi();
    this.manager = context.getMapController();
    this.type = type;
    requestResize();
    mapLayer = new MapLayer(this, manager);
    crosshair = new CrosshairOverlay(this, mapLayer);
    navigationPanel = new NavigationPanel(this);
    zoomControl = new ZoomControl(this);
    messages = new MessageOverlay(this);
    popupMenu = new PopupMenu(this);
    mapMenu = new PagedIconMenu(this);
    quickMenu = new IconMenu(this);
    icons = new MapIconOverlay(this);
    tripList = new ScrollableList(this);
    progressBar = new ProgressBar(this);
    arrowLayer = new NightVisionCanvas(this);
    // This order is both the paint order and the event order: the map first, the menus last and
    // therefore on top.
    widgets = new CanvasWidget[] {mapLayer, arrowLayer, crosshair, navigationPanel, zoomControl, icons, tripList, messages,
        progressBar, popupMenu, quickMenu, mapMenu};
    scroller = new KineticScroller(this);
    settings = context.getSession().getSettings();
    // no priorities are stored: the menu keeps the order buildOptions finds
    actions = new MenuActionMap(new Hashtable());
    for (int i = 0; i < menuActions.length; i++)
    {
      actions.addOption(menuActions[i]);
    }
    bindKeys();
    selectCommand = ui.createSelectCommand();
    menuCommand = new Command(Messages.get(322), Command.SCREEN, 1);
    actionCommand = new Command(Messages.get(322), Command.SCREEN, 2);
    addCommand(selectCommand);
    addCommand(menuCommand);
    addCommand(ui.backCommand);
    following = isGuidance();
    icons.setGuidanceActive(isGuidance());
    navigationPanel.setVisible(isGuidance());
    crosshair.setVisible(!isGuidance());
    crosshair.setShowIndicator(!isGuidance());
    // In guidance the observer sits three quarters down the screen to show more road ahead;
    // otherwise it sits in the middle.
    float proportion = isGuidance() ? 0.75f : 0.5f;
    viewport.x = proportion;
    crosshair.setProportion(proportion);
    zoomControl.clampZoom(RouteController.getCurrentZoom(manager));
    viewport.scale = zoomControl.getCurrentZoom();
    PlaceInfo location = context.getMapModel().getBestLocation();
    // Without a location the route controller supplies the starting centre.
    if (location == null)
    {
      manager.fillCurrentPosition(viewport.center);
    }
    else
    {
      viewport.center.copyFrom(new GeoPoint(location));
    }
  }

  public static MapView createType0(AppController context)
  {
    return new MapView(context, 0);
  }

  public static MapView createType1(AppController context)
  {
    return new MapView(context, 1);
  }

  public static MapView createType2(AppController context)
  {
    return new MapView(context, 2);
  }

  public static MapView createType3(AppController context)
  {
    return new MapView(context, 3);
  }

  public static MapView createType4(AppController context)
  {
    return new MapView(context, 4);
  }

  /** Shows the point on the map. */
  public static void showPoint(AppController context, MapPoint point)
  {
    selectPoint(context, point, false).show();
  }

  /** Shows the point on the map and returns the point the user selects there, or null. */
  public static MapPoint selectPoint(AppController context, MapPoint point)
  {
    return pickPoint(context, point, true);
  }

  /**
   * A map view centred on the point; with azimuth, centred on the position and the line from the
   * position to the point drawn.
   */
  public static MapView selectPoint(AppController context, MapPoint point, boolean azimuth)
  {
    MapView view = createType4(context);
    GeoPoint location = new GeoPoint(point);
    view.target = point;
    // With azimuth the centre stays on the position set by the constructor, and only the line to
    // the point is added.
    if (azimuth)
    {
      view.mapLayer.setClosestPoint(location);
    }
    else
    {
      view.viewport.center.copyFrom(location);
    }
    return view;
  }

  /** Lets the user pick a point on the map (around the point, or the position when null). */
  public static MapPoint pickPoint(AppController context, MapPoint point, boolean snapping)
  {
    MapView view = createType4(context);
    view.snapping = snapping;
    if (point != null)
    {
      view.target = point;
      view.viewport.center.copyFrom(new GeoPoint(point));
    }
    view.show();
    // A point is returned only when the view ended by selection; back or other exits give null.
    return view.isMapMode() ? view.getPoint() : null;
  }

  /** Runs the map screen until the user selects a point or leaves. */
  public void show()
  {
    // A second call while the loop runs only resumes and repaints; it never starts a nested loop.
    if (running)
    {
      mapLayer.resumeMap();
      repaint();
      return;
    }
    running = true;
    mapMode = false;
    point = null;
    start();
    try
    {
      while (true)
      {
        Command command = ui.showPrioritized(new DisplayableEntry(this));
        if (command == menuCommand)
        {
          openMenu();
        }
        else if (command == actionCommand)
        {
          if (runAction())
          {
            break;
          }
        }
        else if (command == selectCommand)
        {
          crosshair.markDirty();
          point = crosshair.consumePoint();
          mapMode = point != null;
          break;
        }
        else if (hideOverlays())
        {
          // Back closed a menu or the trip list shown on the map
          repaint();
        }
        else
        {
          break;
        }
      }
    }
    finally
    {
      // The finally also runs when runAction throws the route job's MarkerException, so listeners
      // and the worker are always released.
      stop();
      running = false;
    }
  }

  public boolean isMapMode()
  {
    return mapMode;
  }

  public MapPoint getPoint()
  {
    return point;
  }

  private boolean isGuidance()
  {
    return type == 0 || type == 2 || type == 3;
  }

  private void start()
  {
    // before setBrowsing: with a route in place it starts the demo's simulator (setSearchResult) into gps
    gps = context.getNavigationLayer();
    manager.setView(this);
    manager.setBrowsing(!isGuidance(), isGuidance() ? this : null);
    // The demo (type 3) never listens to the real GPS; its simulator is attached in
    // setSearchResult.
    if (type != 3 && gps != null && context.supportsGps())
    {
      gps.addListener(this);
      try
      {
        gps.ensureRunning();
      }
      catch (ProcessException e)
      {
        messages.showMessage(e.getMessage());
      }
    }
    // The field and the screen mode are set together from the same setting.
    setFullScreenMode(fullScreen = settings.getBoolean("settings.other.full_screen", true));
    zoomControl.setAutoZoom(isGuidance() && settings.getBoolean("settings.auto.zoom", true));
    boolean[] odometer = settings.getBooleans("odometer.settings", new boolean[] {true, true, true, false});
    navigationPanel.configure(navigationPanel.getItemCount(), odometer[0], odometer[1], odometer[2], odometer[3], true);
    apply3dView();
    crosshair.moveTo(viewport.center);
    if (target instanceof PoiPoint)
    {
      crosshair.setOriginalSnap((PoiPoint) target);
    }
    updateMap();
  }

  private void stop()
  {
    scroller.stop();
    if (gps != null)
    {
      gps.removeListener(this);
      if (gps instanceof RouteGpsSimulator)
      {
        gps.dispose();
      }
    }
    manager.detachView();
    mapLayer.stopWorker();
  }

  /** Hands the viewport to the map layer and the route controller. */
  private void updateMap()
  {
    viewport.scale = zoomControl.getCurrentZoom();
    manager.setZoom(viewport.scale, false);
    manager.onRouteChanged(viewport);
    mapLayer.setRouteParams(viewport);
    // map tiles while browsing only (as RouteController.computeRoutes): a tile loaded in guidance makes
    // MapLoadListener.onMap put a plain RouteTracker in place of the guidance's NavigationWarningTracker
    if (!isGuidance())
    {
      BoundingBox far = mapLayer.getMinBounds();
      BoundingBox detailed = mapLayer.getMaxBounds();
      // Before the first frame the layer has no bounds, so one box computed from the scale and
      // centre serves as both.
      if (far == null || detailed == null)
      {
        far = detailed = RouteController.computeBoundingBox(viewport.scale, viewport.center);
      }
      manager.updateVisibleArea(far, detailed);
    }
    repaint();
  }

  // ------------------- map menu, keys and actions

  /**
   * Binds the phone keys as HelpMenu.keyMappings lists them (key codes as KeyInputCanvas translates them,
   * 0x10000 a long press); the keys with several functions get the one that fits the view's state.
   */
  private void bindKeys()
  {
    // keyActions holds pairs of key code and action.
    for (int i = 0; i < keyActions.length; i += 2)
    {
      actions.bindKey(keyActions[i], keyActions[i + 1]);
    }
    // These bindings depend on the current state, so bindKeys runs again before each menu opening
    // and key dispatch.
    boolean list = tripList.isVisible();
    actions.bindKey(2, list ? 16 : 20);
    if (list)
    {
      actions.bindKey(8, 19);
    }
    else
    {
      actions.unbindKey(8);
    }
    // Key 5 precedence: select in pick mode, the point menu when snapped, the menu when following,
    // otherwise recentre on the crosshair.
    actions.bindKey(5, type == 4 ? 25 : crosshair.isSnapped() ? 23 : following ? 12 : 21);
    actions.bindKey(16, type == 4 ? 25 : following ? 12 : 14);
  }

  private void openMenu()
  {
    hideOverlays();
    bindKeys();
    mapMenu.setIcons(actions.buildOptions(mapMenu, isActive()));
    mapMenu.setVisible(true);
    repaint();
  }

  private void openQuickMenu()
  {
    hideOverlays();
    quickMenu.rowOf(0);
    quickMenu.setVisible(true);
    repaint();
  }

  /** Hides the menus, the point popup and the trip list; true if one was shown. */
  private boolean hideOverlays()
  {
    boolean shown = mapMenu.isVisible() || quickMenu.isVisible() || popupMenu.isVisible() || tripList.isVisible();
    mapMenu.setVisible(false);
    quickMenu.setVisible(false);
    popupMenu.hide();
    tripList.setVisible(false);
    return shown;
  }

  /** Carries out the icon chosen in the map menu (an action) or in the quick toggles. */
  private void chooseIcon(PagedIconMenu menu, int index)
  {
    int value = menu.getIconId(index);
    menu.setVisible(false);
    if (menu == mapMenu)
    {
      dispatch(value);
    }
    else if (value < 2)
    {
      // Quick toggle ids below 2 switch the sound.
      SoundQueue.toggleMute();
    }
    else
    {
      // Ids 2 and 3 toggle the 3D view (action 10); 4 and above toggle night colours (action 4).
      dispatch(value < 4 ? 10 : 4);
    }
    repaint();
  }

  private void menuKey(PagedIconMenu menu, int code)
  {
    int index = -1;
    if (code == 12)
    {
      menu.moveUp();
    }
    else if (code == 13)
    {
      menu.moveDown();
    }
    else if (code == 14)
    {
      menu.selectPrevious();
    }
    else if (code == 15)
    {
      menu.selectNext();
    }
    else if (code == 16)
    {
      index = menu.getSelectedIcon();
    }
    else if (code >= 1 && code <= 9)
    {
      // Digit keys choose the icon in the matching slot; any key not handled above closes the
      // menu.
      index = menu.iconAtSlot(code);
    }
    else
    {
      menu.setVisible(false);
    }
    if (index >= 0)
    {
      chooseIcon(menu, index);
    }
    repaint();
  }

  private void showPointPopup(int x, int y)
  {
    int[] labels = pointLabels;
    if (type == 4)
    {
      // In pick mode label 314 is offered first.
      labels = new int[] {314, 318, 337, 760, 59};
    }
    popupMenu.show(labels, x, y, crosshair.getSnapped());
    repaint();
  }

  private void chooseMenuEntry()
  {
    int label = popupMenu.getSelectedLabel();
    popupMenu.hide();
    for (int i = 0; i < MenuActionMap.labelIds.length; i++)
    {
      if (MenuActionMap.labelIds[i] == label)
      {
        // Entry 14 would reopen this popup, so it opens the point menu (23) instead.
        dispatch(i == 14 ? 23 : i);
        break;
      }
    }
    repaint();
  }

  /** Carries out a map menu action (index of MenuActionMap.labelIds). */
  void dispatch(int action)
  {
    switch (action)
    {
      case 0:
        zoomControl.zoomOut();
        updateMap();
        break;
      case 1:
        zoomControl.zoomIn();
        updateMap();
        break;
      case 2:
      case 24:
        // Each step turns the map by pi/8, that is 22.5 degrees.
        viewport.rotation += (action == 2 ? 1 : -1) * (float) (Math.PI / 8);
        rotated();
        break;
      case 13:
        viewport.rotation = 0;
        rotated();
        break;
      case 4:
        nightMode = !nightMode;
        for (int i = 0; i < widgets.length; i++)
        {
          widgets[i].setColorScheme(nightMode, getForegroundColor(), getBackgroundColor());
        }
        mapLayer.refreshMap();
        repaint();
        break;
      case 5:
        PlaceInfo location = context.getMapModel().getBestLocation();
        if (location != null)
        {
          // Recentring resumes following only in the guidance types.
          following = isGuidance();
          viewport.center.copyFrom(new GeoPoint(location));
          crosshair.moveTo(viewport.center);
          updateMap();
        }
        break;
      case 10:
        OptionsMenu2.toggle3dView();
        apply3dView();
        break;
      case 11:
        if (navigationPanel.isVisible())
        {
          navigationPanel.show();
        }
        else
        {
          runLater(action);
        }
        break;
      case 12:
        openMenu();
        break;
      case 14:
        showPointPopup(crosshair.getX(), crosshair.getY());
        break;
      case 23:
        if (crosshair.isSnapped())
        {
          // the POI's details come back in setProperties (POI_DESCRIPTION) and show its card
          manager.addPoi(crosshair.getSnapped());
        }
        else
        {
          runLater(action);
        }
        break;
      case 15:
        MapState route = manager.getCurrentRoute();
        if (route != null)
        {
          following = false;
          route.getRouteLayerRoot().toCenter(viewport.center);
          zoomControl.clampZoom(RouteController.getDefaultZoom(manager));
          crosshair.moveTo(viewport.center);
          updateMap();
        }
        break;
      case 16:
        tripList.scrollUp();
        break;
      case 19:
        tripList.scrollDown();
        break;
      case 20:
        // The step is a sixteenth of the longer side: 20 pixels on a 240x320 screen.
        moveCrosshair(0, -Math.max(getLogicalWidth(), getLogicalHeight()) / 16);
        break;
      case 21:
        viewport.center.copyFrom(crosshair.getPosition());
        crosshair.moveTo(viewport.center);
        updateMap();
        break;
      case 25:
        ui.commandAction(selectCommand, this);
        break;
      case 27:
        // the map screen only: the dialogs read the setting (DialogFactory)
        fullScreen = !fullScreen;
        setFullScreenMode(fullScreen);
        break;
      case 31:
      case 32:
        PropertyBag descriptions = manager.getTripDescriptions();
        if (descriptions != null)
        {
          if (action == 31)
          {
            tripList.getItems().loadTripInfo(descriptions);
          }
          else
          {
            tripList.getItems().loadDetailedTripInfo(descriptions);
          }
          tripList.setVisible(tripList.getItems().getCount() > 0);
          repaint();
        }
        break;
      case 3:
      case 8:
      case 17:
      case 26:
      case 28:
      case 29:
      case 30:
      case 33:
        runLater(action);
        break;
      default:
        break;
    }
  }

  /** Actions that show other screens run from the thread that shows this one (runAction). */
  private void runLater(int action)
  {
    // Actions that open other screens run later: the actionCommand wakes the loop in show, which
    // calls runAction.
    pendingAction = action;
    ui.commandAction(actionCommand, this);
  }

  private void rotated()
  {
    icons.setHeading(viewport);
    updateMap();
  }

  /** The 3D view (user.3d_view) tilts the map (MapProjection) and shows the sky. */
  private void apply3dView()
  {
    viewport.dirty = settings.getBoolean("user.3d_view", true);
    // in guidance the 3D arrow layer shows the course on the tilted map
    arrowLayer.setVisible(viewport.dirty && isGuidance());
    arrowLayer.applyParams(viewport);
    updateMap();
  }

  /** Runs the pending action; true when the map screen is to be left. */
  private boolean runAction()
  {
    int action = pendingAction;
    pendingAction = -1;
    // A pending marker wins over any action and leaves show through the exception.
    if (marker != null)
    {
      ControlMarker end = marker;
      marker = null;
      throw new MarkerException(end);
    }
    // The crosshair point is consumed before the switch because several actions take it as their
    // subject.
    crosshair.markDirty();
    MapPoint chosen = crosshair.consumePoint();
    switch (action)
    {
      case 3:
        ui.showCallDialog("");
        break;
      case 8:
        new OptionsMenu(context).refresh();
        mapLayer.refreshMap();
        break;
      case 11:
        ui.getDialogFactory().createBlankScreen().refresh();
        break;
      case 17:
        MapPoint found = new PoiSelector(context).select();
        if (found != null)
        {
          following = false;
          mapLayer.setSearchCriteria(new RouteInfo(new MapPoint[] {found}));
          viewport.center.copyFrom(new GeoPoint(found));
          crosshair.moveTo(viewport.center);
          updateMap();
        }
        break;
      case 23:
        if (fetchedPoint != null)
        {
          chosen = fetchedPoint;
          fetchedPoint = null;
        }
        // The point menu decides whether the map screen closes.
        return new PointActionMenu(context).showPointMenu(chosen, true);
      case 100:
        chooseAlternative();
        break;
      case 101:
        ui.getDialogFactory().createPoiDialogMode(null, poiCard, 0).refresh();
        break;
      case 26:
        new SpeedLimitScreen(context).refresh();
        break;
      case 28:
        MapState route = manager.getCurrentRoute();
        if (route != null)
        {
          PropertyBag descriptions = manager.getTripDescriptions();
          if (descriptions != null)
          {
            tripList.loadProperties(descriptions);
          }
          new RouteManoeuvreBuilder(context, route, tripList.getItems()).refresh();
        }
        break;
      case 29:
        new MessagesScreen(context).sendPoint(chosen);
        break;
      case 30:
        mapLayer.setClosestPoint(new GeoPoint(chosen));
        break;
      case 33:
        // as Help > Where am I: the GPS position, else "No GPS position"
        ui.getDialogFactory().createCoordinatesView((GeoPoint) null).refresh();
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * The route job found several trips (TripLoadListener, nr_trips > 1): the first one is loading; another one
   * chosen here is read from the alternatives the route job keeps (AsyncMapCache).
   */
  private void chooseAlternative()
  {
    MapJobData data = alternatives;
    ListEntry[] options = new ListEntry[data.mapCount];
    for (int i = 0; i < options.length; i++)
    {
      // The trip descriptions are keyed by index as text: "0", "1" and so on.
      PropertyBag trip = (PropertyBag) data.descriptions.getObject(Integer.toString(i));
      StringBuffer label = new StringBuffer(Messages.get(795)).append(' ').append(i + 1);
      String[] keys = {"trip_name", "length", "time"};
      for (int k = 0; trip != null && k < keys.length; k++)
      {
        if (trip.getString(keys[k]) != null)
        {
          label.append(", ").append(trip.getString(keys[k]));
        }
      }
      options[i] = ListOptions.createOption(label.toString());
    }
    ListEntry selected = ui.showChoice(Messages.get(795), options).getSource().option;
    // Option 0 is the trip already loading, so choosing it changes nothing.
    for (int i = 1; i < options.length; i++)
    {
      if (selected == options[i])
      {
        try
        {
          // If the job does not execute, the current route stays.
          if (data.altJob.execute())
          {
            manager.setTripDescriptions((PropertyBag) data.descriptions.getObject(Integer.toString(i)));
            manager.loadRouteFromStream(data.waypoints, data.altJob.openMap(i));
          }
        }
        catch (ProblemException e)
        {
          ui.handleException(e);
        }
      }
    }
  }

  // ------------------- canvas

  protected void paintContent(Graphics g)
  {
    for (int i = 0; i < widgets.length; i++)
    {
      // the crosshair is placed through the projection of the first map frame
      if (widgets[i].isVisible() && (widgets[i] != crosshair || mapLayer.getCurrentProjection() != null))
      {
        widgets[i].paint(g);
      }
    }
  }

  protected void onSizeChanged(int w, int h)
  {
    // A new slot allocator is created for the new size before the widgets and the map are resized.
    displayModel = new SlotAllocator(0, 0, w, h);
    displayModel.setChangeListener(icons);
    for (int i = 0; i < widgets.length; i++)
    {
      widgets[i].onSizeChanged(w, h);
    }
    updateMap();
  }

  protected void showNotify()
  {
    super.showNotify();
    for (int i = 0; i < widgets.length; i++)
    {
      widgets[i].onActivate();
    }
  }

  protected void hideNotify()
  {
    for (int i = 0; i < widgets.length; i++)
    {
      widgets[i].onDeactivate();
    }
    super.hideNotify();
  }

  /** The key code as KeyInputCanvas translates it: 0-9, 10 '*', 11 '#', 12-15 arrows, 16 fire. */
  private int translateKey(int keyCode)
  {
    // The platform's key mapping wins; -1 means it has none for this key.
    int code = context.getResourceProvider().mapKeyCode(keyCode);
    if (code != -1)
    {
      return code;
    }
    if (keyCode >= '0' && keyCode <= '9')
    {
      return keyCode - '0';
    }
    if (keyCode == '*' || keyCode == '#')
    {
      return keyCode == '*' ? 10 : 11;
    }
    switch (getGameAction(keyCode))
    {
      case UP:
        return 12;
      case DOWN:
        return 13;
      case LEFT:
        return 14;
      case RIGHT:
        return 15;
      case FIRE:
        return 16;
      default:
        return -1;
    }
  }

  /** Numeric keys wait for their release or, held for a second, give a long press (as KeyInputCanvas). */
  protected void keyPressed(int keyCode)
  {
    int code = translateKey(keyCode);
    // Digits and '*' (codes 0 to 10) wait for release or a long press; other keys act at once.
    if (code >= 0 && code <= 10)
    {
      // A key held for 1000 ms becomes a long press.
      heldUntil = System.currentTimeMillis() + 1000;
      heldKey = code;
      context.getTimerQueue().addListener(longPress);
    }
    else if (code != -1)
    {
      onKey(code);
    }
  }

  protected void keyReleased(int keyCode)
  {
    int code = translateKey(keyCode);
    // After a long press heldKey is already -1, so the release does nothing.
    if (code >= 0 && code == heldKey)
    {
      heldKey = -1;
      context.getTimerQueue().removeListener(longPress);
      onKey(code);
    }
  }

  protected void keyRepeated(int keyCode)
  {
    int code = translateKey(keyCode);
    // Only the arrows repeat, and only while no menu or popup is open.
    if (code >= 12 && code <= 15 && !popupMenu.isVisible() && !mapMenu.isVisible() && !quickMenu.isVisible())
    {
      onKey(code);
    }
  }

  /** A translated key (0x10000 set for a long press). */
  void onKey(int code)
  {
    icons.markActivity();
    // Key handling order: open menus, the popup, soft keys, demo speed, bound actions, then
    // crosshair movement.
    if (mapMenu.isVisible() || quickMenu.isVisible())
    {
      menuKey(mapMenu.isVisible() ? mapMenu : quickMenu, code);
      return;
    }
    if (popupMenu.isVisible())
    {
      if (code == 12)
      {
        popupMenu.selectPrevious();
      }
      else if (code == 13)
      {
        popupMenu.selectNext();
      }
      else if (code == 16)
      {
        chooseMenuEntry();
      }
      else
      {
        popupMenu.hide();
      }
      repaint();
      return;
    }
    if (code == 22 || code == 23)
    {
      // full screen: the soft keys come as keys, the left one opens the menu, the right one goes back
      if (code == 22)
      {
        openMenu();
      }
      else if (!hideOverlays())
      {
        ui.commandAction(ui.backCommand, this);
      }
      repaint();
      return;
    }
    // In the demo, up and down never move the crosshair.
    if ((code == 12 || code == 13) && gps instanceof RouteGpsSimulator)
    {
      // the demo drives: up and down change its speed
      if (code == 12)
      {
        ((RouteGpsSimulator) gps).speedUp();
      }
      else
      {
        ((RouteGpsSimulator) gps).speedDown();
      }
      return;
    }
    bindKeys();
    Integer bound = actions.actionForKey(code);
    if (bound != null)
    {
      dispatch(bound.intValue());
      return;
    }
    int step = Math.max(getLogicalWidth(), getLogicalHeight()) / 16;
    switch (code)
    {
      case 12:
        moveCrosshair(0, -step);
        break;
      case 13:
        moveCrosshair(0, step);
        break;
      case 14:
        moveCrosshair(-step, 0);
        break;
      case 15:
        moveCrosshair(step, 0);
        break;
      default:
        break;
    }
  }

  private void moveCrosshair(int dx, int dy)
  {
    following = false;
    crosshair.setVisible(true);
    crosshair.moveDirect(dx, dy, snapping, 10, viewport, false);
    crosshair.restore();
    updateMap();
  }

  /** The touch icon at the point: a map action, -2 for the quick toggles, -1 for none. */
  private int iconAction(int x, int y)
  {
    // The first icon hit wins in this order; the status and lock icons both open the quick toggles
    // (-2).
    return icons.hitsZoomIn(x, y) ? 0 : icons.hitsZoomOut(x, y) ? 1 : icons.hitsRecenter(x, y) ? 5
        : icons.hitsMenu(x, y) ? 12 : icons.hitsSpeed(x, y) ? 26 : icons.hitsCompass(x, y) ? 13
        : icons.hitsTrack(x, y) ? 15 : icons.hitsStatus(x, y) || icons.hitsLock(x, y) ? -2 : -1;
  }

  protected void onPointerPressed(int x, int y)
  {
    scroller.stop();
    icons.markActivity();
    // The press stays consumed unless it reaches the map; consumed presses ignore drag and
    // release.
    pressConsumed = true;
    if (mapMenu.isVisible() || quickMenu.isVisible())
    {
      PagedIconMenu menu = mapMenu.isVisible() ? mapMenu : quickMenu;
      int index = menu.isInside(x, y) ? menu.iconAt(x, y) : -1;
      if (index >= 0)
      {
        chooseIcon(menu, index);
      }
      else if (!menu.isInside(x, y))
      {
        menu.setVisible(false);
      }
      repaint();
      return;
    }
    if (popupMenu.contains(x, y))
    {
      popupMenu.selectAt(x, y);
      chooseMenuEntry();
      return;
    }
    if (popupMenu.isVisible())
    {
      popupMenu.hide();
      repaint();
    }
    int icon = iconAction(x, y);
    if (icon == -2)
    {
      openQuickMenu();
      return;
    }
    if (icon >= 0)
    {
      dispatch(icon);
      return;
    }
    pressConsumed = false;
    lastX = pressX = x;
    lastY = pressY = y;
    lastDragTime = System.currentTimeMillis();
    velocity = 0;
  }

  protected void onPointerDragged(int x, int y)
  {
    // The deltas run opposite to the finger, which is the direction the map content is panned.
    int dx = lastX - x;
    int dy = lastY - y;
    if (pressConsumed || (dx == 0 && dy == 0))
    {
      return;
    }
    following = false;
    long now = System.currentTimeMillis();
    // Velocity is in pixels per millisecond; the max(1, ...) avoids dividing by zero when two
    // events share a millisecond.
    velocity = distance(this, 0, 0, dx, dy) / Math.max(1, now - lastDragTime);
    lastDragTime = now;
    lastX = x;
    lastY = y;
    crosshair.setVisible(true);
    mapLayer.panBy(dx, dy);
    crosshair.nudge(dx, dy);
    crosshair.dragFree(dx, dy, viewport);
    updateMap();
  }

  protected void onPointerReleased(int x, int y)
  {
    if (pressConsumed)
    {
      return;
    }
    // A release within a twentieth of the shorter side counts as a tap: 12 pixels on 240x320.
    int slop = Math.min(getLogicalWidth(), getLogicalHeight()) / 20;
    if (distance(this, x, y, pressX, pressY) <= slop)
    {
      crosshair.setVisible(true);
      crosshair.dropAt(x, y, snapping, 10, viewport);
      showPointPopup(x, y);
      return;
    }
    long now = System.currentTimeMillis();
    double length = distance(this, x, y, pressX, pressY);
    // A fling starts only if the last drag was under 100 ms ago. Its speed is capped at 5 pixels
    // per ms and lasts speed / 0.0052 ms, so 5 gives about 961 ms.
    if (velocity > 0 && now - lastDragTime < 100)
    {
      // length is above the slop here, so the unit direction from release back to press never
      // divides by zero.
      double[] direction = {(pressX - x) / length, (pressY - y) / length};
      double speed = Math.min(velocity, 5.0);
      scroller.start(now + (long) (speed / 0.0052), now, direction, new int[] {x, y}, velocity, this);
      ui.postRunnable(scroller);
    }
    else
    {
      onScrollFinished(this);
    }
  }

  // ------------------- KineticScroller access

  static double distance(MapView view, int x1, int y1, int x2, int y2)
  {
    double dx = x2 - x1;
    double dy = y2 - y1;
    return Math.sqrt(dx * dx + dy * dy);
  }

  static MapLayer getRenderer(MapView view)
  {
    return view.mapLayer;
  }

  static CrosshairOverlay getOverlay(MapView view)
  {
    return view.crosshair;
  }

  static MapViewport getState(MapView view)
  {
    return view.viewport;
  }

  static void onScrollFinished(MapView view)
  {
    // The crosshair is released before the viewport is handed on and a new frame is requested.
    view.crosshair.release(view.viewport);
    view.updateMap();
    view.mapLayer.refreshMap();
  }

  // ------------------- AppCanvas

  public int getCanvasWidth()
  {
    return getLogicalWidth();
  }

  public int getCanvasHeight()
  {
    return getLogicalHeight();
  }

  public int getViewWidth()
  {
    return getLogicalWidth();
  }

  public int getViewHeight()
  {
    return getLogicalHeight();
  }

  public void setBounds(int x, int y, int width, int height)
  {
    repaint(x, y, width, height);
  }

  public void repaintCanvas()
  {
    repaint();
  }

  public void refresh2()
  {
    repaint();
  }

  /** Night colours are on. */
  public boolean isDisplayReady()
  {
    return nightMode;
  }

  /** A touch screen: the widgets take pointer input. */
  public boolean isActive()
  {
    return hasPointerEvents();
  }

  /** Background colour of the map. */
  public int getBackgroundColor()
  {
    return nightMode ? 0x000000 : 0xffffff;
  }

  /** Foreground colour of the map. */
  public int getForegroundColor()
  {
    return nightMode ? 0xffffff : 0x000000;
  }

  /** Height of the bottom bar the widgets keep free: none, the map is full screen. */
  public int getScreenMode()
  {
    return 0;
  }

  /** Left margin of the widgets. */
  public int getZoomLevel()
  {
    return 0;
  }

  public UiController getUi()
  {
    return ui;
  }

  public SlotAllocator getDisplayModel()
  {
    return displayModel;
  }

  // ------------------- position (RouteEventListener)

  /** A GPS update: GpsEvent hands {latitude, longitude, course, speed}. */
  public void onPointSelected(boolean isPrimary, GeoPoint coord, float course, float speed, GpsReceiver receiver)
  {
    // a fix (not primary: within 13 m of the last one): the overlay's state 1 shows the recenter icon and ends
    // the blinking search sign of state 2
    icons.setGpsActive(true);
    icons.setGpsState((byte) 1);
    switchDayNight(coord);
    // A non-primary fix only updates the GPS status and the day/night check.
    if (!isPrimary)
    {
      return;
    }
    mapLayer.setPosition(coord);
    manager.updateTracker(coord, course, speed);
    navigationPanel.setSpeed(speed);
    arrowLayer.setAngle(course);
    // the compass icon shows the course instead when Settings > Other chooses direction (map.show.direction)
    icons.setShowDirection(true);
    icons.setCompassAngle(course);
    // Only while following does the map move with the position.
    if (following)
    {
      viewport.center.copyFrom(coord);
      crosshair.moveTo(viewport.center);
      updateMap();
    }
  }

  /** Automatic day/night (user.day_night_switching): the colours follow sunrise and sunset at the position. */
  private void switchDayNight(GeoPoint position)
  {
    if (settings.getBoolean("user.day_night_switching", true))
    {
      ServerTimeSync time = context.getCommandHandler();
      boolean day = sunTimes.isDaylight(position, time.getServerTime(), time.getTimeShift());
      // daylight is null until the first check, so the first fix always compares the colours.
      if (daylight == null || daylight.booleanValue() != day)
      {
        daylight = day ? Boolean.TRUE : Boolean.FALSE;
        // nightMode equal to day means the colours do not match the time of day, so night mode is
        // toggled.
        if (nightMode == day)
        {
          dispatch(4);
        }
      }
    }
  }

  /** GPS status (GpsFacade: 1 connecting, 2 connected, 3 connection failed, 4 disconnected, 5 fix lost). */
  public void onIndexSelected(int index, GpsReceiver receiver)
  {
    icons.setGpsState((byte) index);
    // Only states 3 and 4 hide the GPS and direction icons; state 5 keeps them.
    if (index == 3 || index == 4)
    {
      icons.setGpsActive(false);
      icons.setShowDirection(false);
    }
    repaint();
  }

  public void onNameSelected(String name, GpsReceiver receiver)
  {
  }

  public void onDataReady(PlaceInfo placeInfo)
  {
    mapLayer.setPosition(placeInfo);
  }

  // ------------------- route controller (MapViewListener)

  public void refreshMap()
  {
    mapLayer.refreshMap();
  }

  public void setRoute(RouteTracker tracker)
  {
    icons.setRouteActive(manager.hasRouteMap());
    if (tracker != null)
    {
      // street names and speed-limit signs of the route tracker (LabelSink)
      tracker.setListener(this);
    }
    // a route in place again: the map paused by hide() (RouteController.clearRoute, the route map cleared) goes on
    mapLayer.resumeMap();
    mapLayer.refreshMap();
  }

  public void setSearchResult(TripRoute route, IndexedSearch search, NavigationWarningTracker warnings)
  {
    // The simulator is created once; later results keep the running one.
    if (type == 3 && !(gps instanceof RouteGpsSimulator))
    {
      if (gps != null)
      {
        gps.removeListener(this);
      }
      gps = new RouteGpsSimulator(route, search);
      gps.addListener(this);
      try
      {
        gps.ensureRunning();
      }
      catch (ProcessException e)
      {
        messages.showMessage(e.getMessage());
      }
    }
    mapLayer.refreshMap();
  }

  /**
   * Results of the route controller's jobs: a POI's details (POI_DESCRIPTION, PoiUploadTask) show its card, a
   * fetched point (POI, ResponseFetch) its point menu; NEW_MAP (MapLoadListener) asks a new frame.
   */
  public void setProperties(Hashtable properties)
  {
    mapLayer.refreshMap();
    // A POI description takes precedence when both keys are present.
    if (properties.get("POI_DESCRIPTION") != null)
    {
      poiCard = (Poi) properties.get("POI_DESCRIPTION");
      runLater(101);
    }
    else if (properties.get("POI") != null)
    {
      fetchedPoint = (PoiPoint) properties.get("POI");
      runLater(23);
    }
  }

  /** A marker the route job ended with (e.g. a service error): thrown out of show(). */
  public void setMarker(ControlMarker marker)
  {
    this.marker = marker;
    // The actionCommand makes the show loop call runAction, which throws the marker.
    ui.commandAction(actionCommand, this);
  }

  /** The route map is cleared (RouteController.clearRoute): the map waits for the next route (setRoute) or show(). */
  public void hide()
  {
    mapLayer.pauseMap();
  }

  public void reset()
  {
    navigationPanel.reset();
  }

  /** Several trips were found: the user chooses one (chooseAlternative). */
  public void setOverlay(MapJobData overlay)
  {
    mapLayer.refreshMap();
    alternatives = overlay;
    runLater(100);
  }

  public void showStatus(String status)
  {
    messages.showTransientMessage(status);
  }

  public void showWarning(String warning)
  {
    messages.showMessage(warning);
  }

  public void showError(String message)
  {
    progressBar.reset();
    messages.showMessage(message);
  }

  public void clearMessage()
  {
    messages.setVisible(false);
    progressBar.reset();
    repaint();
  }

  /** A download starts: -1 of unknown length (the bar runs), else 100 (percent to come). */
  public void onIncrement(int value)
  {
    progressBar.setMax(value);
    progressBar.setProgress(0);
  }

  /** Map loading progress in percent. */
  public void onDecrement(int percent)
  {
    progressBar.setProgress(percent);
  }

  // ------------------- guidance (MapViewController, called by VoiceGuidance)

  public void setMode(int timeLeft)
  {
    navigationPanel.setTimeLeft(timeLeft);
  }

  /** Off the route (VoiceGuidance.setBounds): the distance to it, in km, for the auto zoom (as setZoomTarget). */
  public void setRotation(double rotation)
  {
    zoomControl.setClosestEntryDistance(rotation);
  }

  public void refresh4()
  {
    repaint();
  }

  public void clear()
  {
    navigationPanel.clear();
  }

  public void setView(boolean turn, float speed, double distance, double distanceEnd, double firstDistance)
  {
    navigationPanel.setSpeed(speed);
    navigationPanel.update(turn, distance, distanceEnd, firstDistance);
    icons.setDistanceToEnd(distanceEnd);
  }

  /** Distance to the coming manoeuvre, for the auto zoom. */
  public void setZoomTarget(double distance)
  {
    zoomControl.setClosestEntryDistance(distance);
  }

  /** The auto-zoom factor (VoiceGuidance): ZoomControl zooms to the coming manoeuvre or warning. */
  public void setScale(float scale)
  {
    // Auto zoom applies only while following and when ZoomControl says it is due.
    if (following && zoomControl.isAutoZoomDue() && zoomControl.applyAutoZoom(scale))
    {
      updateMap();
    }
  }

  public void setListener(VariantValue entry)
  {
    navigationPanel.setNextEntry(entry);
  }

  public void setOverlay(GeoPoint closest)
  {
    mapLayer.setClosestPoint(closest);
  }

  /** No warning ahead any more (VoiceGuidance.stop): the wrong-direction alert may sound again. */
  public void startAnimation()
  {
    animating = true;
    icons.setDistanceToWarning(-1.0);
    zoomControl.setDistanceToWarning(-1.0);
  }

  /** Off the route (VoiceGuidance.reset). */
  public void stopAnimation()
  {
    animating = false;
    icons.resetDistances();
  }

  public boolean isAnimating()
  {
    return animating;
  }

  /** A warning ahead at the distance: shown by the warning icon and taken by the auto zoom. */
  public boolean isInRange(float speed, double distance)
  {
    icons.setDistanceToWarning(distance);
    zoomControl.setDistanceToWarning(distance);
    // Always true: every warning reported here counts as in range.
    return true;
  }

  // ------------------- route tracker (LabelSink)

  public void onText(String text)
  {
    navigationPanel.setStreetName(text);
  }

  public void onItem(OverlayImage item)
  {
    navigationPanel.setIcon(item);
  }
}
