package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map screen. "With all needed infos".
 *
 */
public class MapScenePainter implements ItemRenderer, CellPainter {
	private final RouteService mapSource;
	
	private final MapProjection viewport = new MapProjection();
	
	private final float[] screenPoint = new float[2];
	private final int[] screenPointInt = new int[2];
	private final float[] zoomLevels;
	private RoadStyle[] scales;
	/** Selected scale for the current zoom level. */
	private RoadStyle currentScale;
	/** Used to get colors. */
	private final PaintingSkin palette;
	private final UiController uiAssets;
	private final AppSettings platform;
	/**
	 * True if overlays (pois, user points, criteria points) should be painted.
	 */
	private boolean showOverlays = true;
	/** True if onroad warnings should always be painted, ignoring {@link #showOverlays}. */
	private boolean forceOnroadWarnings = true;
	private final ScaleRingBuilder scaleCalculator = new ScaleRingBuilder();
	private final FontCache fonts;
	
	private final PoiLayer poiLayer;
	
	private final SettingsStore settings;
	private final PointStore myPointsProvider;
	/** Points of the current criteria. */
	private MapPoint[] myPoints;
	
	private final PolylineRenderer userMarker;
	private final PolylineRenderer waypointMarker;
	private final MapRenderer highlighter;
	private final CityLabelPainter labelPainter;
	private final RoutePainter overlayPainter;
	private final MapLabelPainter poiPainter;
	
	/**
	 * Paint function will set to true if it paints anything.
	 */
	private volatile boolean anythingPainted;
	private volatile boolean mapsLoaded;
	
	/** Destination coordinate. Used to paint the destination marker. */
	private GeoPoint destination;
	
	public MapScenePainter(UiController uiAssets, RouteService mapSource) {
		this.uiAssets = uiAssets;
		this.mapSource = mapSource;
		waypointMarker = new PolylineRenderer(15, 15, PolylineRenderer.coefficientsB, 7, 1);
		
		zoomLevels = Fonts.distanceScales;
		
		AppController context = AppController.getInstance();
		platform = context.getSession();
		settings = platform.getUserPointsRegistry();
		myPointsProvider = platform.getContactStore();
		palette = platform.getServerStore();
		fonts = context.getBookmarkStore();

		poiPainter = new MapLabelPainter(palette);
		overlayPainter = new RoutePainter(poiPainter, palette);
		highlighter = new MapRenderer();
		poiLayer = new PoiLayer(poiPainter, fonts);
		labelPainter = new CityLabelPainter(poiPainter);
		userMarker = new PolylineRenderer(26, 26, PolylineRenderer.coefficientsB, 7, 1);
		// The field is still null here, so this call only applies the POI settings.
		setDestination(destination);
	}
	
	public void setDestination(GeoPoint destination) {
		// Each destination change reapplies the full POI settings; stop() falls back to the basic
		// ones.
		poiLayer.applySettings(platform);
		this.destination = destination;
	}
	
	public void stop() {
		poiLayer.applyBasicSettings(platform);
	}
	
	public boolean hasPaintedContent() {
		return anythingPainted;
	}
	
	public void applyTheme(boolean nightModeOn, int backgroundColor, int foregroundColor) {
		viewport.setNightVision(nightModeOn);
		userMarker.setFillColor(0xff);
		userMarker.setBorderColor(backgroundColor);
		waypointMarker.setBorderColor(backgroundColor);
		poiPainter.setNightVision(nightModeOn);
	}
	
	/** 
	 * Called to tell the Map that it has to take into account the given criterias. 
	 */
	public void setCriteria( RouteInfo criteria ) {
		overlayPainter.setCriteria( criteria );
		myPoints = criteria != null ? criteria.getPoints() : null;
	}
	
	public void updateZoom(MapViewport params) {
		viewport.render(params);
		float zoomLevel = viewport.getScale();
		// resize must run first because scales is only set there. Taking the shorter array minus
		// one keeps i inside both arrays.
		int size = Math.min(zoomLevels.length, scales.length) - 1;
		int i;
		// i stops at the first level not below the zoom, or at the last one. With levels {1, 5,
		// 20} and zoom 7, i is 2.
		for ( i = 0; i < size && zoomLevel > zoomLevels[i]; ++i ) {}
		
		currentScale = scales[i];
		overlayPainter.setPreferences(currentScale);
		poiLayer.updateVisibility( zoomLevel );
	}
	
	/** Should be called when canvas resizes. */
	public void resize(int availableWidth, int availableHeight) {
		viewport.initBitmap(availableWidth, availableHeight);
		scales = scaleCalculator.getScales(availableWidth, availableHeight);
	}
	
	public void selectPoi(LayerPoi poi) {
		poiLayer.setSelectedPoi(poi);
	}
	
	public void setPoiCategory(int category) {
		poiLayer.setCategory(category);
	}
	
	public void setPoiSubcategory(int subcategory) {
		poiLayer.setSubcategory(subcategory);
	}
	
	public boolean isPoiSelected() {
		return poiLayer.hasFilter();
	}
	
	// getPois means getVisiblePois, ie pois that were painted.
	public Vector getPois() {
		return poiLayer.getPaintedPois();
	}
	
	/**
	 * Toggles the display of pois and user points, while NOT toggling the
	 * display of onroad warnings if they are forced.
	 */
	public void toggleOverlays(boolean alwaysPaintOnroadOverlays) {
		showOverlays = !showOverlays;
		forceOnroadWarnings = alwaysPaintOnroadOverlays;
	}
	
	public void paint(Graphics g) throws InterruptedException {
		new Hashtable();
		// Clear the background.
		int clip_x;
		int clip_y;
		int clip_width;
		int clip_height;
		Font tmp_font;
		
		g.setColor( palette.getBackgroundColor(viewport.isNightVision()) );
		clip_x = g.getClipX();
		clip_y = g.getClipY();
		clip_width = g.getClipWidth();
		clip_height = g.getClipHeight();
		g.fillRect(clip_x, clip_y, clip_width, clip_height);
		
		TiltedView g3d = viewport.getBitmap();
		// In 3D the map is clipped below the horizon so the sky area stays free.
		if ( g3d.isEnabled() )
			g.clipRect(0, viewport.getHorizon(), clip_width, clip_height);
		
		MapState[] maps;
		TripRoute route;
		
		// reset and stop bracket every use of mapSource; the finally also covers the early return
		// when no maps exist.
		mapSource.reset();
		try {
			route = mapSource.getSession();
			
			anythingPainted = false;
			
			maps = mapSource.computeRoutes(viewport.getFarRect(), viewport.getDetailedRect());
			// With no maps, anythingPainted stays false and the sky is not drawn, because the
			// return skips drawSky.
			if ( maps.length == 0 ) {
				mapsLoaded = false;
				return;
			}
			mapsLoaded = true;
			poiPainter.setViewport( g3d.getWidth(), g3d.getHeight() );
			
			// Order is important between the following lines! Which painted first
			// goes behind next overlays.
			anythingPainted |= highlighter.paintMaps(g, viewport, maps);
			anythingPainted |= overlayPainter.paintRoutes(g, viewport, maps, 
					mapSource.getSession());
			anythingPainted |= drawUserMarker(g, viewport);
			
			// Restore the full clip before painting borders.
			g.setClip(clip_x, clip_y, clip_width, clip_height);
			anythingPainted |= drawBorders(g, viewport);
			
			// The font is restored at the end of the try block; an exception in between leaves the
			// changed font on g.
			tmp_font = g.getFont();
			g.setFont(fonts.getFont(1));
			
			// paintCities runs twice, with true before the POIs and user points and false after
			// them, so the two passes layer around them.
			anythingPainted |= labelPainter.paintCities(g, viewport, maps, true);
			// Painted behind onroad overlays.
			if (showOverlays && currentScale.poiDrawn) {
				anythingPainted |= poiLayer.paintPois( g, viewport, maps, 
						uiAssets.getDataStore() );
			}
			
			if (showOverlays) {
				// user points
				if (settings.getBoolean("map.show.my_points", true)) {
					anythingPainted |= drawPoints(g, viewport, myPointsProvider.getPoints(false));
				}
				// criteria points
				if (myPoints != null) {
					anythingPainted |= drawPoints(g, viewport, myPoints);
				}
			}
			
			g.setFont(fonts.getFont(1));
			anythingPainted |= labelPainter.paintCities(g, viewport, maps, false);
			
			if (showOverlays || forceOnroadWarnings) {
				anythingPainted |= poiLayer.paintWarnings(g, viewport, maps, this);
			}
			anythingPainted |= poiLayer.paintPublicTransport(g, viewport, maps, this);
			
			if (route != null) {
				anythingPainted |= drawWaypoints( g, viewport, route.getVisiblePoints() );
			}
			
			// Road numbers
			g.setFont(fonts.getFont(3));
			anythingPainted |= overlayPainter.paintRoadNumberLabels(g, viewport);
			// Street labels are painted at the very top: over map, poi, onroads...
			g.setFont(fonts.getFont(1));
			anythingPainted |= overlayPainter.paintStreetLabels(g, viewport);
			g.setFont(tmp_font);
			
			for (int i=0; i < maps.length; ++i ) {
				MapState map = maps[i];
				// The centre dot is drawn only for neighbourhood maps, and only while fewer than
				// three maps are shown.
				if ( map.isNeighbourhood() && maps.length < 3 ) {
					drawMapMarker(g, viewport, map);
				}
			}
		}
		finally {
			mapSource.stop();
		}
		drawSky(g, viewport, clip_width);
	}

	private void drawSky(Graphics g, MapProjection viewport, int clip_width) {
		if ( viewport.getBitmap().isEnabled() && settings
				.getBoolean("settings.other.simple_view.sky", true) ) {
			Image skyBg = uiAssets.getImage(viewport.isNightVision() ? 
					120 : 119);
			// Example: horizon 100 and a 60-pixel sky image give hr = 52. Rows 0 to 52 get the
			// flat colour, and the gradient image starts at row 52.
			int hr = viewport.getHorizon() - (skyBg.getHeight() * 4 / 5);
			if ( hr > 0 ) {
				g.setColor(viewport.isNightVision() ? 2105376 : 22187);
				g.fillRect(0, 0, clip_width, hr+1);
			}
			GradientPainter.draw(g, 0, hr, clip_width, skyBg);
		}
	}
	
	private boolean drawPoints(Graphics g, MapProjection viewport, MapPoint[] points) {
		GeoPoint geoPoint = new GeoPoint();
		TiltedView g3d = viewport.getBitmap();
		Quad bounds = viewport.getFarBounds();
		// The label clearance is a quarter of the font's label height.
		int radius = MapLabelPainter.measureHeight(g.getFont(), "", false) / 4;
		
		boolean elementsPainted = false;
		for (int i=0; i < points.length; ++i ) {
			MapPoint point = points[i];
			if ( point.isValid() ) {
				geoPoint.setFromPoint(point);
				
				viewport.transformObserver( geoPoint, screenPoint );
				// A point is dropped unless it lies inside the far quad and projectPoint succeeds;
				// only then is screenPointInt valid.
				if ( !bounds.isPointOutside(screenPoint[0], screenPoint[1]) 
						&& g3d.projectPoint(screenPoint[0], screenPoint[1], screenPointInt) ) {
					int x = screenPointInt[0];
					int y = screenPointInt[1];
					
					// the icon is painted top-right of the given point
					int x_offset = 3;
					int y_offset = 3;
					g.drawImage( uiAssets.getImage(24), 
							x + x_offset, y + y_offset, Graphics.LEFT | Graphics.BOTTOM);
					// Only a placed label counts as painted content; the icon alone does not.
					elementsPainted |= poiPainter.placeLabel(g, g3d, 
							x, y, radius, point.getDisplayName(), (byte) -4);
				}
			}
		}
		return elementsPainted;
	}
	
	private void drawMapMarker(Graphics g, MapProjection viewport, MapState map) {
		viewport.transformObserver(map.getCenterPoint(), screenPoint);
		if ( viewport.getFarBounds().isPointOutside(screenPoint[0], screenPoint[1]) )
			return;
		
		TiltedView g3d = viewport.getBitmap();
		if ( g3d.projectPoint(screenPoint[0], screenPoint[1], screenPointInt) ) {
			int oldColor = g.getColor();
			g.setColor(0xff0000);
			g.fillArc(screenPointInt[0], screenPointInt[1], 10, 10, 0, 360);
			g.setColor(oldColor);
		}
	}
	
	/**
	 * Paints the destination marker.
	 */
	private boolean drawUserMarker(Graphics g, MapProjection viewport) {
		if (destination != null) {
			viewport.transformObserver(destination, screenPoint);
			if ( !viewport.getFarBounds().isPointOutside(screenPoint[0], screenPoint[1]) ) {
				userMarker.setOffset(screenPoint[0], screenPoint[1]);
				return userMarker.paint(g, viewport.getBitmap());
			}
		}
		return false;
	}
	
	private boolean drawBorders(Graphics g, final MapProjection viewport) {
		GeoPoint point0, point1;
		boolean lineUnclipped;
		float x, y;
		boolean elementsPainted = false;
		
		// Country borders are drawn only above scale 20.
		if ( viewport.getScale() > 20.0f ) {
			g.setColor( viewport.isNightVision() ? 0xffffff : 0x000000 );
			
			CountryBorder countryShape = AppController.getInstance().getRoamingPolicy();
			point0 = new GeoPoint();
			point1 = new GeoPoint();
			TiltedView g3d = viewport.getBitmap();
			BoundingBox rect = viewport.getFarRect();
			
			int poly_count = countryShape.getAreaCount();
			for ( int poly=0; poly < poly_count; ++poly ) {
				int node_count = countryShape.getPointCount(poly);
				
				// Draws line between every two points of a poly-line.
				for (int i=0; i < node_count; ++i) {
					countryShape.getPoint(poly, i, point1);
					// The first node only seeds point0. Each segment joins two consecutive nodes
					// and is skipped when it misses the far box.
					if ( i > 0 
							&& rect.intersectsSegment(point0, point1) ) {
						
						// The start's screen coordinates are copied out before screenPoint is
						// reused for the end point.
						viewport.transformObserver(point0, screenPoint);
						x = screenPoint[0];
						y = screenPoint[1];
						viewport.transformObserver(point1, screenPoint);
						lineUnclipped = g3d.drawLine( g, 
								x, y, screenPoint[0], screenPoint[1]);
						elementsPainted |= lineUnclipped;
					}
					// point0 advances on every node, including those whose segment was skipped.
					point0.copyFrom(point1);					
				}
			}
		}
		return elementsPainted;
	}
	
	/**
	 * Paints the icon of an onroad warning.
	 */
	public void render(Graphics g, int x, int y, VariantValue value, boolean transparent) {
		// The half-size icon is used only while the small-POI setting is on.
		transparent &= settings.getBoolean("map.show.small.poi", true);
		int imageIndex;
		Image image;
		
		if ( value.isPromptType() )
			imageIndex = 99;
		else if ( value.isType25() )
			imageIndex = 16;
		else
			imageIndex = 76;
		image = uiAssets.getImage(imageIndex);
		
		g.drawImage( 
				transparent ? ImageFactory.scaleHalf(image, true) : image,
				x, y, Graphics.HCENTER | Graphics.VCENTER
				);
	}
	
	public void paintCell(Graphics g, int x, int y, RouteStop order, boolean showedOnMap, int image_index) {
		showedOnMap &= settings.getBoolean("map.show.small.poi", true);
		// The 32 flag marks an item shown on the map, and only while the small-POI setting is on.
		int bitflags = showedOnMap ? 32 : 0;
		OverlayImage overlay;
		
		if ( image_index != -1 ) {
			overlay = new IconItem( uiAssets, image_index, -1, null, 0, 33);
		} else
			overlay = null;
		
		overlay = new IconItem( uiAssets, order.getVehicleType(), 1, overlay, 
				bitflags | 0x40 );
		
		overlay.paint(g, x, y);
	}
	
	/**
	 * Paints the route waypoints with their labels.
	 */
	private boolean drawWaypoints(Graphics g, final MapProjection viewport, GeoPoint[] waypoints) {
		boolean elementsPainted = false;
		TiltedView g3d = viewport.getBitmap();
		
		for (int i=0; i < waypoints.length; ++i) {
			viewport.transformObserver( waypoints[i], screenPoint );
			if ( !viewport.getFarBounds().isPointOutside(screenPoint[0], screenPoint[1]) ) {
				float tx = screenPoint[0];
				float ty = screenPoint[1];
				int color;
				String caption;
				
				// The first waypoint is the start (white) and the last the destination (yellow);
				// those between are green and numbered. A single waypoint takes the start branch.
				if (i == 0) {
					color = 0xffffff;
					caption = Messages.get(801);
				}
				else if (i == waypoints.length-1) {
					color = 0xffff00;
					caption = Messages.get(800);
				}
				else {
					color = 0x008000;
					caption = String.valueOf(i);
				}
				
				int text_color = 0x000000;
				// At night the colours are XOR-inverted: green 0x008000 becomes 0xff7fff and black
				// text becomes white.
				if ( viewport.isNightVision() ) {
					// invert color
					color ^= 0xffffff;
					text_color ^= 0xffffff;
				}
				
				waypointMarker.setFillColor(color);
				waypointMarker.setOffset(tx, ty);
				elementsPainted |= waypointMarker.paint(g, g3d);
				
				g.setColor(text_color);
				
				int x_offset = 7;
				int y_offset = -7;
				// The caption sits 9 pixels right of and 9 pixels above the waypoint.
				elementsPainted |= g3d.drawLabel( g, caption, 
						tx+x_offset + 2, 
						ty+y_offset - 2, 20);
			}
		}
		return elementsPainted;
	}
	
	public boolean isMapsLoaded() {
		return mapsLoaded;
	}
	
	public MapProjection getViewport() {
		return viewport;
	}
	
}
