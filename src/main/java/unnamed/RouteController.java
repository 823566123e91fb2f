/*
 * Coordinates the map and route state for the map view: the background map, the route map, a tile
 * cache of detailed quads and the tracker that follows the route. Route and map loads, tile syncs,
 * uploads and reroutes run as jobs queued on a TaskQueueWorker, and the JobListener callbacks turn
 * their progress and results into messages on the attached view. Viewport changes go through
 * requestJob, which can defer a tile sync behind the timer queue until update() enqueues it.
 * Tracker, current route and related fields change under lock; volatile fields are copied to a
 * local before use because detachView or listeners can clear them meanwhile.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

public class RouteController implements RouteService, ViewportListener, JobListener, TimedTask {
	/**
	 * Monitor taken by reset(), released by stop(), and held by clearRoute while routeMap is
	 * cleared; also handed to the load listeners.
	 */
	private final ReentrantMonitor jobQueue;
	private final QuadTileCache tileCache;
	private final ReroutingGuard guidance;
	private final TaskQueueWorker jobScheduler;
	private final WaypointStore waypointsHolder;
	private volatile MapState backgroundMap;
	private volatile MapState routeMap;
	private volatile boolean addSurroundings;
	private boolean browsing;
	/**
	 * Starts at -1, which counts as zoomed in (below 21) and too low for the background map (below
	 * 10).
	 */
	private float zoom = -1f;
	private GeoPoint observer;
	private RouteTracker tracker;
	private TripRoute currentRoute;
	/**
	 * Null while no route is applied, which lets isPositionSendingEnabled fall back to the user
	 * setting alone.
	 */
	private volatile Byte positionSendingState;
	private RoadLayer mapCenter;
	private final VoicePrompter routeInfo;
	private final VoiceGuidance viewListener;
	private volatile MapViewListener view;
	private final Object lock = new Object();
	/**
	 * A tile sync held back until the timer calls update(); at most one is held.
	 */
	private volatile ProgressTask pendingJob;
	/**
	 * True initially and after a zoom change; set false by setObserverPosition when the observer
	 * is first set or moves, and requestJob defers only while it is true.
	 */
	private volatile boolean needsRedraw = true;
	private final SettingsStore settings;
	/**
	 * maxQuads, quadIndex and progressMax feed the percent computed in onDecrement.
	 */
	private int maxQuads = 1;
	private int quadIndex;
	private int progressMax;
	private PropertyBag tripProperties;
	private PropertyBag tripDescriptions;
	private AsyncMapCache tripInfo;
	private final RouteDataSource routeOptions;
	private final MapListener jobListener = new TripLoadListener(this);
	private final MapListener mapListener = new MapLoadListener(this);
	private final MapListener bgMapListener = new MapEventAdapter(this);

	public RouteController(WaypointStore waypointsInfo, AppController context) {
		settings = context.getSession().getUserPointsRegistry();
		jobQueue = new ReentrantMonitor();
		tileCache = new QuadTileCache();
		guidance = new ReroutingGuard(false, context.getRoamingPolicy());
		jobScheduler = new TaskQueueWorker(this, context.getTaskQueue());
		waypointsHolder = waypointsInfo;
		routeInfo = new VoicePrompter();
		viewListener = new VoiceGuidance(this);
		routeOptions = context.getSession().getTripSource();
	}

	/**
	 * Runs under lock so updatePosition and getTrackerCourse never see a tracker from a different
	 * route. Browsing uses a plain RouteTracker; navigation uses a warning tracker whose three
	 * warning kinds each default to on.
	 */
	private void applyRoute(MapState map, WaypointList waypoints) {
		synchronized (lock) {
			waypointsHolder.setWaypoints(waypoints);
			currentRoute = map.getRoute();
			positionSendingState = currentRoute.getRouteCode();
			mapCenter = map.getBaseLayer();
			RouteTracker routeTracker;
			if (browsing) {
				routeTracker = new RouteTracker(this, routeOptions);
			} else {
				routeTracker = new NavigationWarningTracker(currentRoute,
						this, routeOptions, viewListener,
						settings.getBoolean("user.dangerous_places_warn", true),
						settings.getBoolean("user.radars_warn", true),
						settings.getBoolean("user.road_control_warn", true));
			}
			viewListener.updateTravelTime(currentRoute.getSegmentCount());
			this.tracker = routeTracker;

			MapViewListener mapView = view;
			if (mapView != null) {
				mapView.setRoute(tracker);
				guidance.toggleOffRoute();
				mapView.setSearchResult(currentRoute, mapCenter.getLayer(),
						routeTracker instanceof NavigationWarningTracker ? (NavigationWarningTracker) routeTracker
								: null);
			}
		}
	}

	public boolean isPositionSendingEnabled() {
		Byte sendingState = positionSendingState;
		// E.g. route code 1 with the setting unset gives true; any other route code gives false
		// whatever the setting.
		return (sendingState == null || sendingState.byteValue() == 1)
				&& settings.getBoolean("user.position_sending", true);
	}

	public void reset() {
		jobQueue.lock();
	}

	public MapState[] computeRoutes(BoundingBox visibleRect,
			BoundingBox detailedRect) {
		// Result order is background map first, then cached tiles, then the route map last.
		Vector mapsVector = new Vector();
		boolean includeBackgroundMap = zoom >= 10;
		if (browsing) {
			tileCache.setViewport(visibleRect, detailedRect);
			// Example: browsing at zoom 15 with every required quad cached drops the background
			// map; if some are missing the background stays and a sync is requested.
			if (isZoomedIn()) {
				QuadTileKey[] descriptors = tileCache.getRequiredQuads(false);
				if (descriptors != null) {
					if (tileCache.getMaps(descriptors, mapsVector)) {
						includeBackgroundMap = false;
					} else {
						requestJob();
					}
				}
			}
		}
		if (includeBackgroundMap) {
			MapState bgMap = backgroundMap;
			if (bgMap != null) {
				mapsVector.insertElementAt(bgMap, 0);
			}
		}
		MapState currentRouteMap = routeMap;
		if (currentRouteMap != null) {
			mapsVector.addElement(currentRouteMap);
		}
		MapState[] result = new MapState[mapsVector.size()];
		mapsVector.copyInto(result);
		return result;
	}

	public boolean hasRouteMap() {
		return routeMap != null;
	}

	public TripRoute getSession() {
		return routeMap != null ? routeMap.getRoute() : null;
	}

	public MapState getCurrentRoute() {
		return routeMap;
	}

	public void stop() {
		jobQueue.unlock();
	}

	public void onIncrement(int value) {
		MapViewListener mapView = view;
		if (mapView != null) {
			// -1 is forwarded unchanged; any other value becomes the size of the current quad's
			// work, and 100 is shown only while the first quad runs.
			if (value == -1) {
				mapView.onIncrement(value);
			} else {
				progressMax = value;
				if (quadIndex == 0)
					mapView.onIncrement(100);
			}
		}
	}

	public void onDecrement(int value) {
		MapViewListener mapView = view;
		if (mapView != null) {
			// Example: quadIndex 1, value 50, progressMax 100, maxQuads 5 gives (int)(150)/5 = 30.
			// Values outside 0..100 are dropped.
			int percent = (int) (100. * (quadIndex + ((double) value)
					/ progressMax))
					/ maxQuads;
			if (percent >= 0 && percent <= 100) {
				mapView.onDecrement(percent);
			}
		}
	}

	public void setTitle(String text) {
		MapViewListener mapView = view;
		if (mapView != null) {
			mapView.showStatus(text);
		}
	}

	/**
	 * Subtitles share the single status line used for titles.
	 */
	public void setSubtitle(String text) {
		setTitle(text);
	}

	public void clear() {
		MapViewListener mapView = view;
		if (mapView != null) {
			mapView.clearMessage();
		}
	}

	public boolean onJobStarting(ProgressTask job) {
		// Only a tile sync while zoomed in gets quads here; other jobs always proceed.
		if (job instanceof MapSyncTask && isZoomedIn()) {
			QuadTileKey[] quads = tileCache.getRequiredQuads(true);
			if (quads != null) {
				// Caps a run at five quads; e.g. eight required quads give five descriptors and
				// maxQuads 5, the rest are left for a later sync.
				if (quads.length > 5) {
					QuadTileKey[] trimmed = new QuadTileKey[5];
					System.arraycopy(quads, 0, trimmed, 0, trimmed.length);
					quads = trimmed;
				}
				if (quads.length > 0) {
					maxQuads = quads.length;
					quadIndex = 0;
					((MapSyncTask) job).setDescriptors(quads);
					return true;
				}
			}
			// No quads needed means the sync is refused.
			return false;
		} else {
			return true;
		}
	}

	public void onJobFinished(ProgressTask job, boolean result) {
		MapViewListener mapView = view;
		// Any unsuccessful job only clears the message; success is then handled by job type.
		if (!result) {
			if (mapView != null) {
				mapView.clearMessage();
			}
		} else if (job instanceof TripSaver
				|| job instanceof MapSyncTask) {
			if (mapView != null) {
				mapView.clearMessage();
			}
		} else if (job instanceof MapLoader) {
			if (mapView != null) {
				mapView.clearMessage();
			}
		} else if (job instanceof PositionReportPacket) {
			if (mapView != null) {
				mapView.clearMessage();
				mapView.showStatus(Messages.get(526));
			}
		} else if (job instanceof ResponseFetch) {
			if (mapView != null) {
				// The table is set even when empty, so the view also hears about a fetch that
				// found nothing.
				Hashtable info = new Hashtable();
				PoiPoint poi = ((ResponseFetch) job).getResponse();
				if (poi != null) {
					info.put("POI", poi);
				}
				mapView.clearMessage();
				mapView.setProperties(info);
			}
		} else if (job instanceof PoiUploadTask) {
			if (mapView != null) {
				Hashtable info = new Hashtable();
				Poi poiDescription = ((PoiUploadTask) job).getResult();
				if (poiDescription != null) {
					info.put("POI_DESCRIPTION", poiDescription);
				}
				mapView.clearMessage();
				mapView.setProperties(info);
			}
		}
	}

	public void onJobErrorReported(ProgressTask job, ProblemException e) {
		// Out-of-memory as the cause drops the cached tiles, even without a view attached.
		if (e.getOriginalCause() instanceof OutOfMemoryError) {
			tileCache.clear();
		}
		MapViewListener mapView = view;
		if (mapView != null) {
			mapView.showError(e.getMessage());
			if (e instanceof ControlFlowException) {
				mapView.setMarker(((ControlFlowException) e).getMarker());
			}
		}
	}

	public void onJobFailed(ProgressTask job, Throwable t) {
		MapViewListener mapView = view;
		if (t instanceof OutOfMemoryError) {
			tileCache.clear();
			if (mapView != null) {
				mapView.showError(Messages.get(528));
			}
		} else if (mapView != null) {
			// Non-memory failures print the stack trace, show an error, and redisplay the view
			// after a failed map load.
			t.printStackTrace();
			mapView.showError(Messages.get(773) + "");
			if (job instanceof MapLoader) {
				mapView.show();
			}
		}
	}

	public ReroutingGuard getGuidance() {
		return guidance;
	}

	public void setZoom(float newZoom, boolean forceUpdate) {
		// A pending sync restarts the timer, so the deferred job waits a full delay after the last
		// zoom change.
		if (zoom != newZoom || forceUpdate) {
			zoom = newZoom;
			needsRedraw = true;
			if (pendingJob != null) {
				scheduleTimer();
			}
		}
	}

	private WaypointList getWaypoints() {
		return waypointsHolder.getWaypoints();
	}

	/**
	 * Picks a zoom that shows the whole current map: the cache threshold for a neighbourhood map,
	 * the scaled route bounds otherwise, the background map's extent without a route, and 1000
	 * with no map.
	 */
	public float getZoom() {
		MapState map = routeMap;
		if (map != null) {
			if (map.isNeighbourhood()) {
				return tileCache.thresholdFor(map);
			} else {
				return computeScale(map.getRouteLayerRoot());
			}
		} else {
			MapState bgMap = backgroundMap;
			if (bgMap != null) {
				return computeDistance(bgMap.getRouteLayerRoot());
			} else {
				return 1000;
			}
		}
	}

	/**
	 * Needs a current Displayable. Example: 4 km by 10 km bounds on a 240x320 screen give 10 *
	 * 320/240 = 13.33, then 13.67 after the 2.5 percent margin.
	 */
	private float computeScale(BoundingBox boundingBox) {
		float result = 0;
		Displayable display = AppController.getInstance().getDisplay()
				.getCurrent();
		float height = (float) (boundingBox.getHeightKm());
		float width = (float) (boundingBox.getWidthKm());
		float screenProportion = (float) display.getHeight()
				/ (float) display.getWidth();
		if (height >= width) {
			result = height;
		} else {
			result = width;
			result *= screenProportion;
		}

		return result * 1.025f;
	}

	public void clearBackgroundMap() {
		backgroundMap = null;
	}

	public boolean hasBackgroundMap() {
		return backgroundMap != null;
	}

	public void updateVisibleArea(BoundingBox visibleRect,
			BoundingBox detailedRect) {
		tileCache.setViewport(visibleRect, detailedRect);
		requestJob();
	}

	private void requestJob() {
		MapSyncTask job = new MapSyncTask(mapListener);
		// Defers the sync only when a redraw is due and none is already pending; otherwise it goes
		// straight to the queue.
		if (needsRedraw && pendingJob == null) {
			pendingJob = job;
			scheduleTimer();
		} else {
			jobScheduler.enqueue(job);
		}
	}

	/**
	 * Browsing creates a plain tracker only if none exists and a background map is loaded;
	 * navigation reuses an existing warning tracker or builds one for the current route.
	 */
	public void setBrowsing(boolean browsing, MapViewController listener) {
		this.browsing = browsing;
		guidance.setEnabled(!browsing);
		viewListener.setListener(listener);
		MapViewListener mapView = view;
		if (mapView != null) {
			synchronized (lock) {
				if (this.browsing) {
					if (tracker == null && backgroundMap != null) {
						tracker = new RouteTracker(this, routeOptions);
						mapView.setRoute(tracker);
					}
				} else {
					if (currentRoute != null) {
						int travelTime = currentRoute.getSegmentCount();
						NavigationWarningTracker routeTracker;
						if (tracker instanceof NavigationWarningTracker) {
							routeTracker = (NavigationWarningTracker) tracker;
						} else {
							routeTracker = new NavigationWarningTracker(
									currentRoute, this, routeOptions,
									viewListener, settings.getBoolean(
											"user.dangerous_places_warn", true),
									settings.getBoolean("user.radars_warn",
											true), settings.getBoolean(
											"user.road_control_warn", true));
							viewListener.updateTravelTime(travelTime);
							tracker = routeTracker;
						}
						mapView.setRoute(tracker);
						mapView.setSearchResult(currentRoute, mapCenter
								.getLayer(), routeTracker);
						guidance.toggleOffRoute();
					} else if (tracker != null) {
						mapView.setRoute(tracker);
					}
				}
			}
		}
	}

	public void onRouteChanged(MapViewport vp) {
		setObserver(vp.center);
	}

	public void setObserver(GeoPoint observer) {
		setObserverPosition(observer);
		// Once zoomed out while browsing, no quads are needed, so the deferred sync and its timer
		// are dropped.
		if (browsing && !isZoomedIn()) {
			pendingJob = null;
			cancelTimer();
		}
	}

	private boolean isZoomedIn() {
		return zoom < 21;
	}

	/**
	 * Null clears the observer without touching needsRedraw; an equal position leaves it
	 * unchanged.
	 */
	public void setObserverPosition(GeoPoint newObserver) {
		if (newObserver == null) {
			this.observer = null;
		} else if (this.observer != null) {
			if (!this.observer.equals(newObserver)) {
				needsRedraw = false;
			}
			this.observer.copyFrom(newObserver);
		} else {
			needsRedraw = false;
			this.observer = new GeoPoint(newObserver);
		}
	}

	public boolean hasWaypoints() {
		return waypointsHolder.getWaypoints() != null;
	}

	public void rerouteOmitting(int distanceToOmit) {
		rerouteWithGps(distanceToOmit, null);
	}

	/**
	 * Routes from a fresh current-position point on a copy of the waypoints, always with
	 * surroundings.
	 */
	public void rerouteWithGps(int distanceToOmit, GpsReceiver gpsFacade) {
		if (hasWaypoints()) {
			WaypointList waypoints = getWaypoints();
			WaypointList copy = new WaypointList(waypoints);
			copy.replaceCurrentPosition(PointFactory.createNamedPoint());
			waypointsHolder.resetDates();
			startRouteInternal(copy, distanceToOmit, gpsFacade, true);
		}
	}

	public boolean checkDeviation(double distance, GeoPoint observer) {
		// Deviation is tested only when no priority job runs; the result is true if a reroute
		// starts now or one is already running.
		if (!jobScheduler.isPriorityRunning()
				&& guidance.shouldReroute(distance, observer)) {
			rerouteOmitting(0);
			return true;
		}

		return jobScheduler.isPriorityRunning();
	}

	public boolean tryStopGuidance() {
		// A cancelled priority job also raises the rerouting cooldown.
		if (jobScheduler.cancelPriority()) {
			guidance.escalateCooldown();
			return true;
		}

		return false;
	}

	// job control
	public void cancelJob() {
		jobScheduler.cancelAll();
	}

	public void startRoute(WaypointList waypoints, int distanceToOmit) {
		waypointsHolder.setWaypoints(waypoints);
		startRouteWithSurround(waypoints, distanceToOmit, !browsing);
	}

	private void startRouteWithSurround(WaypointList waypoints, int distanceToOmit,
			boolean addSurround) {
		startRouteInternal(waypoints, distanceToOmit, null, addSurround);
	}

	private void startRouteInternal(WaypointList waypoints, int distanceToOmit,
			GpsReceiver gpsFacade, boolean addSurroundings) {
		// A GPS start point needs a position fix; without one an error is shown and nothing is
		// queued.
		MapPoint startPoint = waypoints.getCurrentPoint();
		float course = Float.NaN;

		if (startPoint instanceof GpsRecord) {
			GeoPoint position = new GeoPoint();
			if (gpsFacade == null) {
				gpsFacade = AppController.getInstance().getNavigationLayer();
			}
			course = gpsFacade.getCourse();
			if (!gpsFacade.getCurrentLocation(position)) {
				MapViewListener mapView = view;
				if (mapView != null) {
					mapView.showError(Messages.get(895));
				}
				return;
			} else {
				// While rerouting the start point is moved in place; otherwise it is swapped for a
				// fixed MapPoint at the fix.
				if (waypoints.isRerouting()) {
					startPoint.setCoordinates(position);
				} else {
					// fix recorded waypoint
					waypoints.replace(startPoint, new MapPoint(position));
				}
			}
		}

		// Remembered so loadMap can tell whether the loaded route map matches the current mode.
		this.addSurroundings = addSurroundings;
		WaypointsRequest request = new WaypointsRequest(waypoints, course,
				distanceToOmit, jobListener, this.addSurroundings);
		request.setTripOptions(tripProperties);
		jobScheduler.enqueue(request);
	}

	public void enqueueJob(ProgressTask job) {
		if (job != null) {
			jobScheduler.enqueue(job);
		}
	}

	public void addPoi(LayerPoi candidatePOI) {
		jobScheduler.enqueue(new PoiUploadTask(candidatePOI));
	}

	public void loadMap(String fileName) {
		boolean withSurroundings = !browsing;
		// A loaded route map built for the same mode is reapplied without reloading.
		if (routeMap != null && addSurroundings == withSurroundings) {
			applyRoute(routeMap, getWaypoints());
		} else {
			addSurroundings = withSurroundings;
			clearRoute();
			jobScheduler.enqueue(new MapLoader(fileName, jobListener,
					getWaypoints(), addSurroundings));
		}
	}

	public void loadBackgroundMap() {
		jobScheduler.enqueue(createBackgroundMapJob());
	}

	public MapLoader createBackgroundMapJob() {
		// Loads a fixed resource name with no waypoints, reporting to the background-map listener.
		return new MapLoader("nx.bgmap.0", bgMapListener, null);
	}

	public void fillCurrentPosition(GeoPoint out) {
		MapState map = routeMap;
		// Uses the route map's centre, else the last known location, else the map centre when that
		// location is invalid.
		if (map != null) {
			map.getRouteLayerRoot().toCenter(out);
		} else {
			AppController context = AppController.getInstance();
			out.setFrom(context.getMapModel().getLastKnownLocation());
			if (!out.isValid()) {
				context.fillMapCenter(out);
			}
		}
	}

	public void setView(MapViewListener listener) {
		this.view = listener;
	}

	/**
	 * Measures the longer side: a tall box along its western edge from minimum to maximum
	 * latitude, otherwise along its southern edge from minimum to maximum longitude.
	 */
	private static float computeDistance(BoundingBox boundingBox) {
		float distance;
		if (boundingBox.getHeight() > boundingBox.getWidth()) {
			distance = (float) GeoMath.distanceKm(boundingBox.getMinY(),
					boundingBox.getMinX(), boundingBox.getMaxY(), boundingBox
							.getMinX());
		} else {
			distance = (float) GeoMath.distanceKm(boundingBox.getMinY(),
					boundingBox.getMinX(), boundingBox.getMinY(), boundingBox
							.getMaxX());
		}
		return distance;
	}

	// -------- navigation

	public VoicePrompter getRouteInfo() {
		return routeInfo;
	}

	/**
	 * Returns false when no tracker exists, so the caller knows the position went unused.
	 */
	public boolean updatePosition(GeoPoint currentGpsPosition,
			float lastGpsViewDirection, float speed,
			GeoPoint newPosition) {
		synchronized (lock) {
			if (tracker != null) {
				tracker.update(currentGpsPosition, lastGpsViewDirection, speed,
						newPosition);
				return true;
			}
		}
		return false;
	}

	/**
	 * Swaps in a plain tracker but keeps the old tracker's listener.
	 */
	public void recreateTracker() {
		synchronized (lock) {
			if (tracker != null) {
				LabelSink positionListener = tracker.getListener();
				tracker = new RouteTracker(this, routeOptions);
				tracker.setListener(positionListener);
			}
		}
	}

	public void clearRoute() {
		synchronized (lock) {
			tracker = null;
			currentRoute = null;
			positionSendingState = null;
			mapCenter = null;
		}
		try {
			if (false) {
				throw (InterruptedException) null;
			}
			// routeMap is cleared only while the job monitor is held.
			jobQueue.lock();
			try {
				routeMap = null;
			} finally {
				jobQueue.unlock();
			}
		} catch (InterruptedException e) {
		}
		MapViewListener mapView = view;
		if (mapView != null) {
			mapView.hide();
		}
	}

	public void clearAll() {
		synchronized (lock) {
			// The tile cache is cleared under lock before the route and off-route state are
			// dropped.
			tileCache.clear();
		}
		clearRoute();
		guidance.clearOffRoute();
	}

	public MapViewListener getView() {
		return view;
	}

	/**
	 * Built from the last waypoint, or null without waypoints.
	 */
	public GeoPoint getStartPosition() {
		if (hasWaypoints()) {
			return new GeoPoint(getWaypoints().getLastPoint());
		}
		return null;
	}

	public String getRouteDescription() {
		WaypointList waypoints = getWaypoints();
		// Advances the shared waypoint list before reading, so each call moves its position.
		waypoints.advance(true, true);
		return waypoints.getCurrentPoint().getDisplayName();
	}

	public boolean hasDestination() {
		return getWaypoints().hasUpcomingPoints();
	}

	public MapPoint getDestination() {
		return getWaypoints().getNextPoint();
	}

	public MapPoint getStart() {
		return getWaypoints().getCurrentPoint();
	}

	public void setRouteOptions(boolean real, WaypointListener listener) {
		WaypointList waypoints = getWaypoints();
		// Replaces every listener with the given one; real also stores the list back in the
		// holder.
		waypoints.clearListeners();
		waypoints.addListener(listener);
		if (real) {
			waypointsHolder.setWaypoints(waypoints);
		}
	}

	public void applyOptions(WaypointListener listener) {
		WaypointList waypoints = getWaypoints();
		waypoints.removeListener(listener); // selection listener
	}

	public void updateTracker(GeoPoint position, float course, float speed) {
		RouteTracker currentTracker = tracker;
		if (currentTracker != null) {
			currentTracker.update(position, course, speed, null);
		}
	}

	public long getTime() {
		return 750;
	}

	/**
	 * Timer callback: enqueues the deferred job, then clears it and leaves the timer queue, so one
	 * scheduling gives at most one job.
	 */
	public void update() {
		ProgressTask job = pendingJob;
		if (job != null) {
			jobScheduler.enqueue(job);
		}
		pendingJob = null;
		cancelTimer();
	}

	private void scheduleTimer() {
		ListenerTimer timer = AppController.getInstance()
				.getTimerQueue();
		// Removing before adding keeps a single registration and restarts the wait.
		timer.removeListener(this);
		timer.addListener(this);
	}

	private void cancelTimer() {
		AppController.getInstance().getTimerQueue().removeListener(this);
	}

	public boolean isBrowsing() {
		return browsing;
	}

	public MapViewController getViewListener() {
		return viewListener.getListener();
	}

	public float getTrackerCourse() {
		synchronized (lock) {
			return tracker == null ? Float.NaN : tracker.getCourse();
		}
	}

	/**
	 * Drops the view and both listener links so no callback reaches a closed view.
	 */
	public void detachView() {
		setView(null);
		viewListener.setListener(null);
		synchronized (lock) {
			if (tracker != null) {
				tracker.setListener(null);
			}
		}
	}

	public static BoundingBox computeBoundingBox(float zoom,
			GeoPoint centerPoint) {
		double centerLatitude = centerPoint.latitude;
		double centerLongitude = centerPoint.longitude;
		// zoom is a span in km; each offset is half the span over the km per degree, e.g.
		// zoom/(2K) degrees of latitude when a degree of latitude is K km.
		double latitudeOffset = zoom
				/ (2.0 * DegreeLengths.getKmPerDegreeLatitude());
		double longitudeOffset = zoom
				/ (2.0 * DegreeLengths.getKmPerDegreeLongitude(centerLatitude));

		return new BoundingBox(centerLongitude - longitudeOffset,
				centerLongitude + longitudeOffset, centerLatitude
						- latitudeOffset, centerLatitude + latitudeOffset);
	}

	public void requestRouteJob() {
		// Enqueues a sync at once, bypassing the timer deferral used by requestJob.
		jobScheduler.enqueue(new MapSyncTask(
				tileCache.getRequiredQuads(false), mapListener));
	}

	public synchronized MapState getRouteFor(GeoPoint position) {
		MapState map = tileCache.find(position);
		// Prefers a cached tile containing the position, else the background map, which may be
		// null.
		return map != null ? map : backgroundMap;
	}

	public void requestNavigation(WaypointList waypoints, float course) {
		jobScheduler.enqueue(new RouteJob(waypoints, course, jobListener,
				tripInfo = new AsyncMapCache(), !browsing));
	}

	public void setTripProperties(PropertyBag additionalTripProperties) {
		this.tripProperties = additionalTripProperties;
	}

	public PropertyBag getTripDescriptions() {
		// Loaded once from the session's trip info store, then cached.
		if (tripDescriptions == null) {
			tripDescriptions = AppController.getInstance().getSession()
					.getTripInfoStore().getDescriptions();
		}

		return tripDescriptions;
	}

	public void setTripDescriptions(PropertyBag tripDescriptionsProperites) {
		tripDescriptions = tripDescriptionsProperites;
		try {
			AppController.getInstance().getSession().getTripInfoStore()
					.setDescriptions(tripDescriptionsProperites);
		} catch (WrappedIOException e) {
		}
	}

	public void loadRouteFromStream(WaypointList waypoints, DataInputStream mapStream) {
		jobScheduler.enqueue(new MapLoadTask(waypoints, jobListener,
				!browsing, mapStream));
	}

	// Accessors of the map load listeners (MapLoadListener, TripLoadListener, MapEventAdapter)

	static QuadTileCache getTileCache(RouteController c) {
		return c.tileCache;
	}

	static Object getLock(RouteController c) {
		return c.lock;
	}

	static RouteTracker getTracker(RouteController c) {
		return c.tracker;
	}

	static void setTracker(RouteController c, RouteTracker tracker) {
		c.tracker = tracker;
	}

	static MapViewListener getView(RouteController c) {
		return c.view;
	}

	static ReentrantMonitor getJobScheduler(RouteController c) {
		return c.jobQueue;
	}

	static RouteDataSource getTrackerSettings(RouteController c) {
		return c.routeOptions;
	}

	static AsyncMapCache getRouteConfig(RouteController c) {
		return c.tripInfo;
	}

	static MapState getSettings(RouteController c) {
		return c.routeMap;
	}

	static boolean hasRouteMap(RouteController c) {
		return c.routeMap != null;
	}

	static void setRouteMap(RouteController c, MapState map) {
		c.routeMap = map;
	}

	static void setBackgroundMap(RouteController c, MapState map) {
		c.backgroundMap = map;
	}

	static void startRouteLoaded(RouteController c, MapState map, WaypointList waypoints) {
		c.applyRoute(map, waypoints);
	}

	static float getCurrentZoom(RouteController c) {
		return c.zoom;
	}

	static void setCurrentZoom(RouteController c, float zoom) {
		c.zoom = zoom;
	}

	/** The zoom that shows the whole current map. */
	static float getDefaultZoom(RouteController c) {
		return c.getZoom();
	}

	/** Number of maps the coming load takes, for the progress in onDecrement. */
	static void setLoadStep(RouteController c, int steps) {
		c.maxQuads = steps;
	}
}
