package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * View showing the current map.
 */
public final class MapLayer extends CanvasWidget implements ImageDrawer {

	/** Engages tile provider and fast painting. */
	private final MapWorker worker;

	/** Visual map component painted into the view. */
	private Image mapImage;

	/** Projection of the last received map. */
	private Matrix2D viewProjection;

	/** Currently active matrix. */
	private Matrix2D currentProjection;

	/** Points of interest painted in this view. */
	private PointOfInterest[] paintedPois;

	/** Horizontal position of the displayed map relative to the display midpoint, in pixels. */
	private int offsetX;

	/** Vertical position of the displayed map relative to the display midpoint, in pixels. */
	private int offsetY;

	/** Highest resolution bounds. */
	private BoundingBox minBounds;

	/** Lowest resolution bounds. */
	private BoundingBox maxBounds;

	/** Last location reported. */
	private volatile PlaceInfo position;

	/** Current point on the route to calculate distance to. */
	private volatile GeoPoint closestPoint;

	/** Iconic location indicator. */
	private TripIconCache gpsMarker = new TripIconCache(this);

	/** Painter for the overlays on the map. */
	private OffsetPainter overlayRenderer;

	/** Temporary buffer. */
	private final float[] transformed;

	/** Zoom level of the displayed map. */
	private float zoom;

	/** Guards the map image and its projection state. */
	private final Object lock = new Object();

	/** Rotation of the map image, 0 when not rotated. */
	private volatile double angle = 0.0;

	/**
	 * Creates the map view.
	 *
	 * @param browser canvas hosting this view.
	 * @param router source of the map content.
	 */
	public MapLayer(AppCanvas browser, RouteService router) {
		super(browser);
		worker = new MapWorker(AppController.getInstance().getTaskQueue(),
				router, getUi());
		worker.setFrameListener(this);
		// the worker thread starts paused
		worker.pauseWorker();
		// The worker starts paused, so no frame arrives before onActivate calls startMap.
		worker.start();
		transformed = new float[2];
	}

	protected void onActivate() {
		super.onActivate();
		startMap();
	}

	protected void onDeactivate() {
		synchronized (lock) {
			// Dropping the image makes paint show the wait icon until the worker delivers a fresh
			// frame.
			mapImage = null;
		}
		super.onDeactivate();
	}

	/**
	 * Sets route parameters.
	 *
	 * @param obj parameters to copy.
	 */
	public void setRouteParams(MapViewport obj) {
		worker.setMapParams(new MapViewport(obj));
	}

	public void refreshMap() {
		worker.requestViewUpdate();
	}

	/**
	 * Paints the map, the location marker and the line to the closest route
	 * point.
	 *
	 * @param g
	 * graphics object to paint on.
	 */
	void paint(Graphics g) {
		// Everything is painted under the lock because updateView swaps the image, offsets,
		// projection and painter together.
		synchronized (lock) {
			g.setColor(getBackgroundColor());
			g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
			if (mapImage == null) {
				// Map is missing, wait mode
				g.drawImage(getUi().getImage(32),
						getCanvasWidth() / 2, getCanvasHeight() / 2,
						Graphics.VCENTER | Graphics.HCENTER);
				return;
			}
			final PathRenderer tilt = AppController.getInstance().getResourceProvider().getPathRenderer();
			// Rotation needs a PathRenderer; without one the image is drawn unrotated even when
			// angle is set.
			if (tilt != null && angle != 0.0) {
				tilt.drawTexturedPath(g, mapImage, (float) angle,
						offsetX + (mapImage.getWidth() >> 1),
						offsetY + (mapImage.getHeight() >> 1),
						-offsetX, -offsetY);
			} else {
				Image img = mapImage;
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
						Sprite.TRANS_NONE, -offsetX, -offsetY, Graphics.TOP | Graphics.LEFT);
			}
			// Save the matrix used to draw the image for subsequent touch
			// operations.
			currentProjection = viewProjection;
			Matrix2D v = currentProjection;
			// The overlays below are placed through the unrotated projection, so a rotated map
			// shows none of them.
			if (angle != 0.0) {
				return;
			}
			PlaceInfo best = position;
			// update location and distance
			if (best != null && best.isValid()) {
				// transformed is a shared buffer: x1 and y1 are read out before the second
				// transform overwrites it.
				v.transform(best, transformed);
				float x1 = transformed[0];
				float y1 = transformed[1];
				final GeoPoint cp = closestPoint;
				if (cp != null) {
					v.transform(cp, transformed);
					float x2 = transformed[0];
					float y2 = transformed[1];
					// Red line to the closest point on the route.
					g.setColor(0xff0000);
					final int dx = (int) (x2 - x1);
					final int dy = (int) (y2 - y1);
					// When both points fall on the same pixel the direction is undefined, so a
					// plain line is drawn instead.
					if (dx != 0 || dy != 0) {
						// half thickness is 1
						final int a = TrigTables.angle(dx, dy);
						// mx and my offset the two white edge lines to either side of the red
						// line.
						final int mx = TrigTables.sinScaled(a, 1);
						final int my = TrigTables.cosScaled(a, 1);
						overlayRenderer.drawThickLine(g, x1, y1, x2, y2, mx, my);
						// White lines on both sides of the red line
						g.setColor(0xffffff);
						overlayRenderer.drawLine(g, x1 - mx, y1 + my, x2 - mx, y2 + my);
						overlayRenderer.drawLine(g, x1 + mx, y1 - my, x2 + mx, y2 - my);
					} else {
						overlayRenderer.drawLine(g, x1, y1, x2, y2);
					}
				}
				// The altitude value steers the marker: infinite hides it, and NaN selects the
				// icon variant without the circle. Any other value is turned into the circle's
				// diameter by pixelRadius.
				final double altitude = best.getAltitude();
				// small icon when enabled in settings and zoomed out enough
				boolean smallIcon = AppController.getInstance()
					.getSession().getUserPointsRegistry().getBoolean("map.show.small.poi", true)
				  && zoom >= (overlayRenderer.isEnabled() ? 10 : 2);
				Image marker = gpsMarker.getImage(smallIcon, !Double.isNaN(altitude));
	
				if (!Double.isInfinite(altitude)) {
					overlayRenderer.drawImageOffset(g, marker,
							(int) x1, (int) y1, Graphics.HCENTER | Graphics.VCENTER);
					// Do not draw circle around pointer if precision is unknown
					if (!Double.isNaN(altitude)) {
						int r = pixelRadius(best.getAltitude());
						// r is the diameter; shifting by half of it centres the circle on the
						// marker.
						int d = r / 2;
						g.setColor(0x00ff00);
						overlayRenderer.drawArc(g, x1 - d, y1 - d, r, r, 0, 360);
					}
				}
			}
		}
	}

	/**
	 * Converts a distance to pixels at the current zoom.
	 *
	 * @param altitude distance to convert
	 * @return the distance in pixels
	 */
	private int pixelRadius(double altitude) {
		float pow = zoom * 1000;
		int snapSize = getCanvasWidth();
		// Example: a canvas 240 pixels wide at zoom 2 with a value of 50 gives 240 * 50 / 2000 = 6
		// pixels.
		int r = (int) (snapSize * altitude / pow);
		return r;
	}

	void onSizeChanged(int w, int h) {
		synchronized (lock) {
			// The old image was rendered for the previous size, so paint waits for a new frame.
			mapImage = null;
		}
		worker.setScreenSize(w, h);
	}

	public Matrix2D getCurrentProjection() {
		synchronized (lock) {
			return currentProjection;
		}
	}

	public PointOfInterest[] getPaintedPois() {
		synchronized (lock) {
			return paintedPois;
		}
	}

	public void setDestination(GeoPoint location) {
		worker.setDestination(location);
	}

	public void updateView(Image buffer, MapProjection viewCallback,
			Vector vPois, int offsetX_, int offsetY_) {
		synchronized (lock) {
			mapImage = buffer;
			// The frame already contains part of the panning; subtracting its shift keeps only the
			// pans it has not rendered yet.
			offsetX -= offsetX_;
			offsetY -= offsetY_;
			overlayRenderer = new OffsetPainter(this,viewCallback.getBitmap());
			viewProjection = new Matrix2D(viewCallback.getTransform());
			minBounds = new BoundingBox(viewCallback.getFarRect());
			maxBounds = new BoundingBox(viewCallback.getDetailedRect());
			paintedPois = new PointOfInterest[vPois.size()];
			float newZoom = zoom;
			zoom = viewCallback.getScale();
			vPois.copyInto(paintedPois);
			// newZoom holds the previous zoom here; only a real change of scale resets the
			// rotation.
			if (newZoom != zoom) {
				// Reset rotation when the zoom changes
				angle = 0.0;
			}
		}
		// The repaint is requested after the lock is released.
		super.repaintCanvas();
	}

	/**
	 * Starts map loading.
	 */
	public void startMap() {
		worker.resumeWorker();
	}

	protected void setColorScheme(boolean nv, int fg, int bg) {
		worker.setNightMode(nv, fg, bg);
	}

	/**
	 * Stops map worker thread forever.
	 */
	public void stopWorker() {
		worker.killWorker();
	}

	/**
	 * Pauses map worker for changes in UI.
	 */
	public void pauseMap() {
		worker.setPaintEnabled(false);
		worker.pauseWorker();
	}

	/**
	 * Resumes previously paused worker.
	 */
	public void resumeMap() {
		worker.setPaintEnabled(true);
		worker.resumeWorker();
	}

	public void setOnroadWarnings(boolean forceWarnings) {
		worker.setForceOnroadWarnings(forceWarnings);
	}

	public void panBy(int deltaX, int deltaY) {
		worker.panView(deltaX, deltaY);
		synchronized (lock) {
			offsetX += deltaX;
			offsetY += deltaY;
		}
	}

	public BoundingBox getMinBounds() {
		// Read without the lock; it stays null until the first frame, and callers fall back when
		// it is null.
		return minBounds;
	}

	public BoundingBox getMaxBounds() {
		return maxBounds;
	}

	public void setPosition(PlaceInfo p) {
		// Stores the value returned by getNext, not the location passed in.
		this.position = p.getNext();
		repaintCanvas();
	}

	public void setClosestPoint(GeoPoint p) {
		// A copy is kept so the caller can reuse its point; null removes the line to the route.
		this.closestPoint = p != null ? new GeoPoint(p) : null;
		repaintCanvas();
	}

	public void selectPoi(LayerPoi p) {
		worker.setPoiFilter(p);
	}

	public void setPoiCategory(int category) {
		worker.setCategory(category);
	}

	public void setPoiSubcategory(int subcategory) {
		worker.setSubcategory(subcategory);
	}

	public boolean isRouteSet() {
		return worker.hasRoute();
	}

	/**
	 * Clears the route.
	 */
	public void clearRoute() {
		worker.clearRoute();
	}

	/**
	 * Passes the search criteria to the map worker.
	 *
	 * @param rs
	 *            search criteria.
	 */
	public void setSearchCriteria(RouteInfo rs) {
		worker.setSearchCriteria(rs);
	}

	public void setTripType(Byte type) {
		gpsMarker.setType(type);
	}

	public void setRotation(double angle) {
		this.angle = angle;
	}


	static int getOffsetX(MapLayer map) {
		return map.offsetX;
	}

	static int getOffsetY(MapLayer map) {
		return map.offsetY;
	}
}
