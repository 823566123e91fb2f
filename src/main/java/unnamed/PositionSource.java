package unnamed;

/**
 * The program's source of position: the phone's GPS (the platform's GpsFacade)
 * and, while there is no GPS fix, the position of the serving cell, which the
 * server tells from the cell changes sent to it (CellPositionSync). Its
 * listeners get the GPS events and, without a fix, the cell based position.
 * The GPS track goes to the server in batches (PositionBatcher, -31) while the
 * route controller allows position sending.
 */
public class PositionSource
{
  private final GpsFacade gpsFacade;
  private final CellInfoTracker cellTracker;
  private final CellPositionSync cellSync;
  private final LocationUpdateTask notifier;
  private final GeoPoint lastLocation = new GeoPoint();

  public PositionSource(SettingsStore registry, ServerSyncTask serverLink, CellParamsSource cellParams,
      final RouteController routeController)
  {
    gpsFacade = ObjectFactory.createPlatform();
    cellTracker = new CellInfoTracker(cellParams);
    // The cell sync is keyed by the root of the cell parameters.
    cellSync = new CellPositionSync(registry, cellParams.getRoot());
    notifier = new LocationUpdateTask(this);
    // GPS events reach the notifier directly. Cell changes reach it as a cell tracker listener, so
    // listeners can get a position without a fix.
    gpsFacade.setNotifier(notifier);
    cellTracker.addListener(cellSync);
    cellTracker.addListener(notifier);
    // The cell tracker runs on the application timer queue; close removes it again.
    AppController.getInstance().getTimerQueue().addListener(cellTracker);
    // The cell sync and the track batcher both do their work only when the server link is idle.
    serverLink.addIdleWorker(cellSync);
    PositionBatcher trackUpload = new PositionBatcher(new PositionFilter()
    {
      public boolean accepts()
      {
        // Asked on each check, so changing position sending takes effect without rebuilding the
        // batcher.
        return routeController.isPositionSendingEnabled();
      }
    });
    gpsFacade.addListener(trackUpload);
    serverLink.addIdleWorker(trackUpload);
  }

  public GpsFacade getGpsFacade()
  {
    return gpsFacade;
  }

  /**
   * Returns the same facade as getGpsFacade.
   */
  public GpsFacade getLocationSource()
  {
    return gpsFacade;
  }

  public void addListener(RouteEventListener listener)
  {
    gpsFacade.addListener(listener);
  }

  public void removeListener(RouteEventListener listener)
  {
    gpsFacade.removeListener(listener);
  }

  /** Whether the GPS has a fix. */
  public boolean isAvailable()
  {
    return gpsFacade.isPositionFixed();
  }

  /** The GPS position; not valid without a fix. */
  public GeoPoint getGpsPosition()
  {
    // A new point on every call, so callers may keep or change it.
    GeoPoint position = new GeoPoint();
    gpsFacade.getCurrentLocation(position);
    return position;
  }

  /** The identity of the serving cell. */
  public CellInfo getCurrentLocation()
  {
    return cellTracker.getCellInfo();
  }

  /** The position of the serving cell as the server told it; not valid if unknown. */
  public PlaceInfo getCellLocation()
  {
    CellInfo cell = cellTracker.getCellInfo();
    LongPair gcid = new LongPair();
    // The cell key is the LAC first, then the CID.
    gcid.firstValue = cell.getLac();
    gcid.secondValue = cell.getCid();
    return cellSync.findPosition(gcid);
  }

  /** The GPS position, else the cell's; not valid if neither is known. */
  public PlaceInfo getLocation()
  {
    PlaceInfo location = getGpsPosition();
    if (!location.isValid())
    {
      location = getCellLocation();
    }
    if (location.isValid())
    {
      // lastLocation is updated only here, so only positions read through this method (or the
      // getters built on it) are remembered.
      synchronized (lastLocation)
      {
        lastLocation.setFrom(location);
      }
    }
    return location;
  }

  /** The current position, else the last one known, else null. */
  public PlaceInfo getBestLocation()
  {
    PlaceInfo location = getPosition();
    return location.isValid() ? location : null;
  }

  /** The current position, else the last one known (not valid if none). */
  public PlaceInfo getPosition()
  {
    PlaceInfo location = getLocation();
    return location.isValid() ? location : getLastLocation();
  }

  public PlaceInfo getCenter()
  {
    return getPosition();
  }

  /** The last valid position seen (not valid if none). */
  public PlaceInfo getLastLocation()
  {
    synchronized (lastLocation)
    {
      // A copy, so callers cannot change the shared point outside the lock.
      return new GeoPoint(lastLocation);
    }
  }

  public PlaceInfo getLastKnownLocation()
  {
    return getLastLocation();
  }

  /** The cell data exchanged in the settings sync. */
  public Persistable2 getSettings()
  {
    return cellSync;
  }

  /** Told when a server session opens, to send the cell dictionary. */
  public StateListener getStateListener()
  {
    return cellSync;
  }

  public void onPause()
  {
    gpsFacade.onPause();
  }

  public void onResume()
  {
    gpsFacade.onResume();
  }

  public void close()
  {
    // Stops cell polling before the GPS is disposed.
    AppController.getInstance().getTimerQueue().removeListener(cellTracker);
    gpsFacade.dispose();
  }
}
