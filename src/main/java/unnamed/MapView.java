package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The map screen: the canvas hosting the map layer (MapView2) and its overlays
 * (crosshair, navigation panel, zoom label, messages, popup map menu).
 * Types: 0 walking, 1 route view without GPS, 2 car guidance, 3 demo drive
 * (RouteGpsSimulator), 4 point on the map (browse, select, pick).
 */
public class MapView extends GameCanvas implements AppCanvas, MapViewListener, MapViewController, RouteEventListener
{
  /** Map menu actions (indexes of MenuActionMap.labelIds) this view carries out. */
  private static final int[] menuActions = {0, 1, 4, 5, 25, 28, 29, 30};

  private final AppController context;
  private final UiController ui;
  private final RouteController manager;
  private final int type;

  private final MapViewport viewport = new MapViewport();
  private final MapView2 mapLayer;
  private final CrosshairOverlay crosshair;
  private final NavigationPanel navigationPanel;
  private final ZoomControl zoomControl;
  private final MessageOverlay messages;
  private final PopupMenu popupMenu;
  private final Widget2[] widgets;
  private final MenuActionMap actions;
  private final KineticScroller scroller;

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
  private MapPoint point;
  private MapPoint target;
  private int pendingAction = -1;
  private ControlMarker marker;
  private String status = "";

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
    mapLayer = new MapView2(this, manager);
    crosshair = new CrosshairOverlay(this, mapLayer);
    navigationPanel = new NavigationPanel(this);
    zoomControl = new ZoomControl(this);
    messages = new MessageOverlay(this);
    popupMenu = new PopupMenu(this);
    widgets = new Widget2[] {mapLayer, crosshair, navigationPanel, zoomControl, messages, popupMenu};
    scroller = new KineticScroller(this);
    actions = new MenuActionMap(new Hashtable());
    for (int i = 0; i < menuActions.length; i++)
    {
      actions.addOption(menuActions[i]);
    }
    actions.bindKey(Canvas.KEY_NUM1, 0);
    actions.bindKey(Canvas.KEY_NUM3, 1);
    actions.bindKey(Canvas.KEY_NUM0, 4);
    actions.bindKey(Canvas.KEY_NUM5, 25);
    selectCommand = ui.createSelectCommand();
    menuCommand = new Command(Messages.get(322), Command.SCREEN, 1);
    actionCommand = new Command(Messages.get(322), Command.SCREEN, 2);
    addCommand(selectCommand);
    addCommand(menuCommand);
    addCommand(ui.backCommand);
    following = isGuidance();
    navigationPanel.setVisible(isGuidance());
    crosshair.setVisible(!isGuidance());
    crosshair.setShowIndicator(!isGuidance());
    float proportion = isGuidance() ? 0.75f : 0.5f;
    viewport.x = proportion;
    crosshair.setProportion(proportion);
    zoomControl.clampZoom(RouteController.getCurrentZoom(manager));
    viewport.scale = zoomControl.getCurrentZoom();
    PlaceInfo location = context.getMapModel().getBestLocation();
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
    return view.isMapMode() ? view.getPoint() : null;
  }

  /** Runs the map screen until the user selects a point or leaves. */
  public void show()
  {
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
          runAction();
        }
        else if (command == selectCommand)
        {
          crosshair.markDirty();
          point = crosshair.consumePoint();
          mapMode = point != null;
          break;
        }
        else
        {
          break;
        }
      }
    }
    finally
    {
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
    manager.setView(this);
    manager.setBrowsing(!isGuidance(), isGuidance() ? this : null);
    gps = context.getNavigationLayer();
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
    crosshair.moveTo(viewport.center);
    if (target instanceof Poi3)
    {
      crosshair.setOriginalSnap((Poi3) target);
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
    BoundingBox far = mapLayer.getMinBounds();
    BoundingBox detailed = mapLayer.getMaxBounds();
    if (far == null || detailed == null)
    {
      far = detailed = RouteController.computeBoundingBox(viewport.scale, viewport.center);
    }
    manager.updateVisibleArea(far, detailed);
    repaint();
  }

  // ------------------- map menu

  private void openMenu()
  {
    int[] labels = new int[menuActions.length];
    for (int i = 0; i < labels.length; i++)
    {
      labels[i] = MenuActionMap.labelIds[menuActions[i]];
    }
    popupMenu.show(labels, crosshair.getX(), crosshair.getY(), crosshair.getSnapped());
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
        dispatch(i);
        break;
      }
    }
    repaint();
  }

  /** Carries out a map menu action (index of MenuActionMap.labelIds). */
  private void dispatch(int action)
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
      case 4:
        nightMode = !nightMode;
        for (int i = 0; i < widgets.length; i++)
        {
          widgets[i].setColorScheme(nightMode, getDisplayHeight(), getDisplayWidth());
        }
        mapLayer.refreshMap();
        repaint();
        break;
      case 5:
        PlaceInfo location = context.getMapModel().getBestLocation();
        if (location != null)
        {
          following = isGuidance();
          viewport.center.copyFrom(new GeoPoint(location));
          crosshair.moveTo(viewport.center);
          updateMap();
        }
        break;
      case 25:
        ui.commandAction(selectCommand, this);
        break;
      case 28:
      case 29:
      case 30:
        // these show other screens: run them from the thread that shows this one
        pendingAction = action;
        ui.commandAction(actionCommand, this);
        break;
      default:
        break;
    }
  }

  private void runAction()
  {
    int action = pendingAction;
    pendingAction = -1;
    if (marker != null)
    {
      ControlMarker end = marker;
      marker = null;
      throw new MarkerException(end);
    }
    if (action == 28)
    {
      MapState route = manager.getCurrentRoute();
      if (route != null)
      {
        new RouteManoeuvreBuilder(context, route, new TripDescriptionList()).refresh();
      }
    }
    else if (action == 29 || action == 30)
    {
      crosshair.markDirty();
      MapPoint chosen = crosshair.consumePoint();
      if (action == 29)
      {
        new MessagesScreen(context).sendPoint(chosen);
      }
      else
      {
        mapLayer.setClosestPoint(new GeoPoint(chosen));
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
    displayModel = new SlotAllocator(0, 0, w, h);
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

  protected void keyPressed(int keyCode)
  {
    int action = getGameAction(keyCode);
    if (popupMenu.isVisible())
    {
      if (action == UP)
      {
        popupMenu.selectPrevious();
      }
      else if (action == DOWN)
      {
        popupMenu.selectNext();
      }
      else if (action == FIRE)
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
    Integer bound = actions.actionForKey(keyCode);
    if (bound != null)
    {
      dispatch(bound.intValue());
      return;
    }
    int step = Math.max(getLogicalWidth(), getLogicalHeight()) / 16;
    switch (action)
    {
      case UP:
        moveCrosshair(0, -step);
        break;
      case DOWN:
        moveCrosshair(0, step);
        break;
      case LEFT:
        moveCrosshair(-step, 0);
        break;
      case RIGHT:
        moveCrosshair(step, 0);
        break;
      case FIRE:
        dispatch(25);
        break;
      default:
        break;
    }
  }

  protected void keyRepeated(int keyCode)
  {
    int action = getGameAction(keyCode);
    if (!popupMenu.isVisible() && action != FIRE && actions.actionForKey(keyCode) == null)
    {
      keyPressed(keyCode);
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

  protected void onPointerPressed(int x, int y)
  {
    scroller.stop();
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
    lastX = pressX = x;
    lastY = pressY = y;
    lastDragTime = System.currentTimeMillis();
    velocity = 0;
  }

  protected void onPointerDragged(int x, int y)
  {
    int dx = lastX - x;
    int dy = lastY - y;
    if (dx == 0 && dy == 0)
    {
      return;
    }
    following = false;
    long now = System.currentTimeMillis();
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
    int slop = Math.min(getLogicalWidth(), getLogicalHeight()) / 20;
    if (distance(this, x, y, pressX, pressY) <= slop)
    {
      crosshair.setVisible(true);
      crosshair.dropAt(x, y, snapping, 10, viewport);
      return;
    }
    long now = System.currentTimeMillis();
    double length = distance(this, x, y, pressX, pressY);
    if (velocity > 0 && now - lastDragTime < 100)
    {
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

  static MapView2 getRenderer(MapView view)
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
  public int getDisplayWidth()
  {
    return nightMode ? 0x000000 : 0xffffff;
  }

  /** Foreground colour of the map. */
  public int getDisplayHeight()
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

  public void onPointSelected(boolean isPrimary, GeoPoint coord, float altitude, float heading, GpsReceiver receiver)
  {
    if (!isPrimary)
    {
      return;
    }
    float speed = gps != null ? gps.getCurrentSpeed() : 0f;
    mapLayer.setPosition(coord);
    manager.updateTracker(coord, heading, speed);
    navigationPanel.setSpeed(speed);
    if (following)
    {
      viewport.center.copyFrom(coord);
      crosshair.moveTo(viewport.center);
      updateMap();
    }
  }

  public void onIndexSelected(int index, GpsReceiver receiver)
  {
  }

  public void onNameSelected(String name, GpsReceiver receiver)
  {
  }

  public void onDataReady(PlaceInfo placeInfo)
  {
    mapLayer.setPosition(placeInfo);
  }

  // ------------------- route controller (MapViewListener)

  public void clear2()
  {
    mapLayer.refreshMap();
  }

  public void setRoute(RouteTracker tracker)
  {
    mapLayer.refreshMap();
  }

  public void setSearchResult(TripRoute route, IndexedSearch search, NavigationWarningTracker warnings)
  {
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

  public void setProperties(Hashtable properties)
  {
    mapLayer.refreshMap();
  }

  /** A marker the route job ended with (e.g. a service error): thrown out of show(). */
  public void setMarker(ControlMarker marker)
  {
    this.marker = marker;
    ui.commandAction(actionCommand, this);
  }

  public void hide()
  {
    mapLayer.pauseMap();
  }

  public void reset()
  {
    navigationPanel.reset();
  }

  public void setOverlay(MapJobData overlay)
  {
    mapLayer.refreshMap();
  }

  public void showStatus(String status)
  {
    this.status = status;
    messages.showTransientMessage(status);
  }

  public void showWarning(String warning)
  {
    messages.showMessage(warning);
  }

  public void showError(String message)
  {
    messages.showMessage(message);
  }

  public void clearMessage()
  {
    messages.setVisible(false);
    repaint();
  }

  public void onIncrement(int value)
  {
  }

  /** Map loading progress in percent. */
  public void onDecrement(int percent)
  {
    messages.showMessage(status + " " + percent + "%");
  }

  // ------------------- guidance (MapViewController, called by VoiceGuidance)

  public void setMode(int timeLeft)
  {
    navigationPanel.setTimeLeft(timeLeft);
  }

  public void setRotation(double rotation)
  {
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
    navigationPanel.setDistance(firstDistance);
  }

  public void setZoomTarget(double distance)
  {
    if (zoomControl.isAutoZoomDue() && zoomControl.applyAutoZoom((float) distance))
    {
      updateMap();
    }
  }

  public void setScale(float scale)
  {
  }

  public void setListener(VariantValue entry)
  {
    navigationPanel.setNextEntry(entry);
  }

  public void setOverlay(GeoPoint closest)
  {
    mapLayer.setClosestPoint(closest);
  }

  public void startAnimation()
  {
  }

  public void stopAnimation()
  {
  }

  public boolean isAnimating()
  {
    return false;
  }

  public boolean isInRange(float speed, double distance)
  {
    return true;
  }
}
