package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stores and paints route segments.
 */
class RoutePainter implements PaintableLayer {
	private static int midZoomThickness = 4;
	private static int farZoomThickness = 5;

	private float indicatorSpaceSquared;
	private boolean streetNamesEnabled;

	/**
	 * These scratch buffers belong to the instance, so one instance must not paint on two threads
	 * at once. The array length sets the batch size of 10 points.
	 */
	private final boolean[] sectionVisible = new boolean[10]; // used during paint()
	private final float[] points = new float[2 * sectionVisible.length]; // used during paint()
	private final RankedLabels streetNameLabels = new RankedLabels(20);
	private final RankedLabels roadNumberLabels = new RankedLabels(20);
	private volatile RouteInfo criteria;
	private IntBlockList[][][] segmentBuckets;
	private int mapId;

	private final MapLabelPainter painter;
	private final PaintingSkin skin;
	private RoadStyle preferences;

	// used during paint
	private final int[] screenPoint;
	private final float[] tmpPoint;
	private final double[] tmpGeo;

	public RoutePainter(MapLabelPainter labelPainter, PaintingSkin paintingSkin) {
		painter = labelPainter;
		skin = paintingSkin;
		screenPoint = new int[2];
		tmpPoint = new float[2];
		tmpGeo = new double[2];
	}

	/**
	 * Partial Douglas-Peucker simplification of screen coordinates polyline. Results are reported
	 * by setting sectionVisible[i] to false for points that are not needed in the output formed by
	 * first and last points.
	 *
	 * @param start index of first point to be included into output polyline interval
	 * @param end   index of last point to be included into output polyline interval
	 */
	private void simplifyRange(int start, int end, float toleranceSq) {
		// Recursion endpoint.
		if (start + 1 == end) {
			return;
		}

		// Retrieve endpoints.
		double x1 = points[2 * start];
		double y1 = points[2 * start + 1];
		double x2 = points[2 * end];
		double y2 = points[2 * end + 1];
		double x12 = x2 - x1;
		double y12 = y2 - y1;
		double segLenSq = x12 * x12 + y12 * y12;

		// Find the farthest point from (x1, y1) to (x2, y2) segment.
		double maxDistanceSq = Double.NEGATIVE_INFINITY;
		int maxIndex = start;
		int index = start + 1;
		int pos = 2 * index;

		for (; index < end; index++) {
			double x = points[pos++];
			double y = points[pos++];
			double distanceSq;

			// Comparing against Double.MIN_VALUE instead of 0 avoids dividing by a zero segment
			// length when the endpoints coincide.
			if (segLenSq > Double.MIN_VALUE) {
				double x1x = x - x1;
				double y1y = y - y1;
				// r is the dot product. Values from 0 to segLenSq mean the projection falls inside
				// the segment.
				double r = x1x * x12 + y1y * y12;

				if (r <= 0.0) { // closest to start point
					double dx = x1 - x;
					double dy = y1 - y;
					distanceSq = dx * dx + dy * dy;
				} else if (r >= segLenSq) { // closest to end point
					double dx = x2 - x;
					double dy = y2 - y;
					distanceSq = dx * dx + dy * dy;
				} else { // closest to a segment point
					double cross = x1x * y12 - y1y * x12;
					// cross^2 / length^2 is the squared perpendicular distance. For the segment
					// (0,0)-(4,0) and the point (2,3): cross = -12, and 144 / 16 = 9, which is a
					// distance of 3.
					distanceSq = cross * cross / segLenSq;
				}
			} else {
				// When start point overlaps end point, just measure a distance to start point.
				double dx = x1 - x;
				double dy = y1 - y;
				distanceSq = dx * dx + dy * dy;
			}

			if (distanceSq > maxDistanceSq) {
				maxDistanceSq = distanceSq;
				maxIndex = index;
			}
		}

		// The caller passes 1, so points within one pixel of the chord are hidden. The batch
		// endpoints are never hidden.
		if (maxDistanceSq <= toleranceSq) {
			// No points are outside the tolerance range, all intermediate points can be skipped.
			for (int k1 = start + 1; k1 < end; k1++) {
				sectionVisible[k1] = false;
			}
		} else {
			// Recursively examine line segments [start, maxIndex] and [maxIndex, end].
			simplifyRange(start, maxIndex, toleranceSq);
			simplifyRange(maxIndex, end, toleranceSq);
		}
	}

	/**
	 * Renders a single route segment.
	 */
	private boolean paintSegment(Graphics g, MapProjection renderer, ManeuverInfo routeSegment,
								 boolean finalPhase, float strokeWidth, int fillColor, boolean oneWay,
								 int indicatorFillColor, boolean roundEdges, String streetName, String roadNumber) {
		// Arrows are drawn only in the fill phase, below scale 20, and on strokes wider than 3 px.
		oneWay &= finalPhase && renderer.getScale() < 20f && strokeWidth > 3f;

		boolean elementsPainted = false;
		boolean alongTraffic = routeSegment.isCombined();
		// Primary segments add 16383 (Short.MAX_VALUE >> 1), so their road numbers outrank any
		// non-primary rank, which is at most 5.
		short roadNumberPriority = (short) (roadCategoryRank(painter.classifyLabel(roadNumber)) +
				(routeSegment.isPrimary() ? Short.MAX_VALUE >> 1 : 0));
		short routeCategoryPriority = (short) RoadStyle.toIndex(routeSegment.getStartY());
		int pointCount = routeSegment.getCount();
		TiltedView view = renderer.getBitmap();
		Quad bounds = renderer.getFarBounds();
		NumericSource iterator = routeSegment.getPoints();
		int c = 0;
		int sectionIndex = 0;

		while (iterator.isReady()) {
			// Points are projected in batches of up to 10. Every batch after the first starts with
			// the last point of the previous one.
			while (c < sectionVisible.length && iterator.isReady()) {
				iterator.process(tmpGeo); // double to float is lossy!

				renderer.transformPoints(tmpGeo, tmpPoint);
				System.arraycopy(tmpPoint, 0, points, 2 * c, tmpPoint.length);
				sectionVisible[c++] = true;
			}

			simplifyRange(0, c - 1, 1);
			float b1x = points[0];
			float b1y = points[1];

			for (int i = 1; i < c; i++) {
				// sectionIndex counts every section across all batches, hidden ones included.
				sectionIndex++;

				// b1 is not advanced for a hidden point, so the next visible point joins the last
				// visible one.
				if (!sectionVisible[i]) {
					continue;
				}

				float b2x = points[2 * i];
				float b2y = points[2 * i + 1];

				// b1 still advances, so the next section starts at the correct point even when
				// this one is skipped.
				if (bounds.isSegmentOutside(b1x, b1y, b2x, b2y)) {
					// Contour segment completely out of screen bounds.
					b1x = b2x;
					b1y = b2y;
					continue;
				}

				elementsPainted = true;
				g.setColor(fillColor);

				// Strokes thinner than 2 px are drawn as plain lines, with no labels or arrows.
				if (strokeWidth < 2) {
					view.drawLine(g, b1x, b1y, b2x, b2y);
				} else {
					if (finalPhase) {
						if (pointCount >= 3 &&
								sectionIndex <= pointCount / 3 &&
								sectionIndex >= 2 * pointCount / 3) {
							// No label for this section.
						} else {
							paintNames(g, view, streetName, roadNumber, roadNumberPriority,
									routeCategoryPriority, b1x, b1y, b2x, b2y);
						}
					}

					int offset = drawSegmentLine(g, view, b1x, b1y, b2x, b2y, strokeWidth, roundEdges);

					// An offset of -1 marks a segment drawn as a dot, which has no direction for
					// arrows.
					if (oneWay && offset >= 0) {
						// The arrow direction is reversed depending on routeSegment.isCombined().
						drawOnewayArrows(g, view, alongTraffic ? b1x : b2x, alongTraffic ? b1y : b2y,
								alongTraffic ? b2x : b1x, alongTraffic ? b2y : b1y, strokeWidth,
								offset, indicatorSpaceSquared, indicatorFillColor, 0xffffff);
					}
				}

				b1x = b2x;
				b1y = b2y;
			}

			// The last point becomes point 0 of the next batch, so consecutive batches stay
			// joined.
			points[0] = points[2 * (c - 1)];
			points[1] = points[2 * (c - 1) + 1];
			c = 1;
		}

		return elementsPainted;
	}

	/**
	 * Queues street name and road number labels at the midpoint of the given section.
	 */
	private void paintNames(Graphics g, TiltedView view, String streetName, String roadNumber,
							short roadNumberPriority, short routeCategoryPriority,
							float b1x, float b1y, float b2x, float b2y) {

		// streetName must be non-null whenever street names are enabled. roadNumber may be null.
		boolean hasStreetName = streetNamesEnabled && streetName.length() > 0;
		boolean hasRoadNumber = roadNumber != null && roadNumber.length() > 0;

		if (!(hasStreetName || hasRoadNumber)) {
			return;
		}

		float x = (b1x + b2x) / 2f;
		float y = (b1y + b2y) / 2f;

		if (!view.projectPoint(x, y, screenPoint)) {
			return;
		}

		int tx = screenPoint[0];
		int ty = screenPoint[1];
		int width = view.getWidth();
		int height = view.getHeight();

		if (tx >= width ||
				ty >= height) {
			return;
		}

		// One weight is computed and shared by both label queues for this position.
		float rankValue = streetNameLabels.computeWeight(tx, ty, width, height);

		if (hasStreetName) {
			// When both labels are present, the name moves down and the number moves up by half
			// their label height plus 1, so they do not overlap.
			streetNameLabels.offer(routeCategoryPriority, rankValue, streetName, x,
					y + (hasRoadNumber ? labelHeight(g.getFont(), streetName, false) / 2 + 1 : 0));
		}

		if (hasRoadNumber) {
			roadNumberLabels.offer(roadNumberPriority, rankValue, roadNumber, x,
					y - (hasStreetName ? labelHeight(g.getFont(), roadNumber, true) / 2 + 1 : 0));
		}
	}

	/**
	 * Maps the classifyLabel index to a label priority. Index 1 ranks highest, and unknown indexes
	 * rank 0.
	 */
	private short roadCategoryRank(int roadCategoryIndex) {
		switch (roadCategoryIndex) {
			case 0:
				return 3;

			case 1:
				return 5;

			case 2:
				return 4;

			case 3:
				return 3;

			case 4:
				return 2;

			case 5:
				return 1;

			default:
				return 0;
		}
	}

	/**
	 * Draws a thick line between two projected screen coordinates.
	 *
	 * @return direction offset of the line, or -1 when both ends fall on the same pixel.
	 */
	private static int drawSegmentLine(Graphics g, TiltedView view,
									   final float startX, final float startY, final float endX, final float endY,
									   final float thickness, final boolean bevel) {
		// The span is truncated to int, so a segment shorter than one pixel on both axes is drawn
		// as a dot.
		int width = (int) (endX - startX);
		int height = (int) (endY - startY);

		if (width == 0 && height == 0) {
			// Degenerate segment is drawn as a dot.
			int x = (int) ((startX + endX) / 2f);
			int y = (int) ((startY + endY) / 2f);
			int hThickness = (int) thickness / 2;

			view.fillArc(g, x - hThickness, y - hThickness, (int) thickness, (int) thickness, 0, 360);
			return -1;
		}

		// The offset is returned so the arrows reuse the same direction as the line.
		int offset = TrigTables.angle(width, height);
		int hThickness = (int) (thickness / 2f);
		int x = TrigTables.sinScaled(offset, hThickness);
		int y = TrigTables.cosScaled(offset, hThickness);

		view.drawThickLine(g, startX, startY, endX, endY, x, y);

		// A disc at the start point rounds the joint with the previous segment.
		if (bevel) {
			int fThickness = 2 * hThickness;

			view.fillArc(g, startX - hThickness, startY - hThickness, fThickness, fThickness, 0, 360);
		}

		return offset;
	}

	/**
	 * Draws one-way arrows along the currently painted line segment.
	 *
	 * @param g                     Graphics context.
	 * @param view                  Bitmap for display.
	 * @param startX                X coordinate to draw the line from. Not guaranteed to be within screen bounds.
	 * @param startY                Y coordinate to draw the line from. Not guaranteed to be within screen bounds.
	 * @param endX                  X coordinate to draw the line to. Not guaranteed to be within screen bounds.
	 * @param endY                  Y coordinate to draw the line to. Not guaranteed to be within screen bounds.
	 * @param thickness             Line thickness, in pixels.
	 * @param indicatorSpaceSquared Square of the space between arrows.
	 * @param fillColor             Fill color for the arrows.
	 * @param borderColor           Border color for the arrows.
	 */
	private static void drawOnewayArrows(Graphics g, TiltedView view, float startX, float startY,
										 float endX, float endY, float thickness, int offset, float indicatorSpaceSquared,
										 int fillColor, int borderColor) {
		g.setColor(fillColor);

		int oldStrokeStyle = g.getStrokeStyle();
		// The stroke style is restored so later drawing is not dotted.
		g.setStrokeStyle(Graphics.DOTTED);
		view.drawLine(g, startX, startY, endX, endY);
		g.setStrokeStyle(oldStrokeStyle);

		float width = endX - startX;
		float height = endY - startY;
		float lengthSquared = width * width + height * height;

		// Arrows need a length above sqrt(3.5), about 1.87 stroke widths. At thickness 4 that
		// means lengthSquared above 56, a length over 7.5 px. The negated form also returns on
		// NaN.
		if (!(lengthSquared > 3.5f * thickness * thickness)) {
			return;
		}

		int hThickness = (int) (thickness / 2f);
		int dx = TrigTables.sinScaled(offset, hThickness);
		int dy = TrigTables.cosScaled(offset, hThickness);
		int px = 2 * dx;
		int py = 2 * dy;
		float halvedWidth = width / 2f;
		float halvedHeight = height / 2f;
		float baseX = startX + halvedWidth;
		float baseY = startY + halvedHeight;

		drawArrow(g, view, fillColor, borderColor, baseX, baseY, py, px, dx, dy);

		// Further arrows are spaced by the indicator interval on both halves of the segment.
		int segmentsPerHalfLenSquared = (int) (lengthSquared / (4f * indicatorSpaceSquared));
		int segmentsPerHalfLen = 0;

		// Integer square root, rounded up.
		while (segmentsPerHalfLen * segmentsPerHalfLen < segmentsPerHalfLenSquared) {
			segmentsPerHalfLen++;
		}

		for (int i = 1; i <= segmentsPerHalfLen; i++) {
			float ox = halvedWidth * i / segmentsPerHalfLen;
			float oy = halvedHeight * i / segmentsPerHalfLen;

			drawArrow(g, view, fillColor, borderColor, baseX + ox, baseY + oy, py, px, dx, dy);
			drawArrow(g, view, fillColor, borderColor, baseX - ox, baseY - oy, py, px, dx, dy);
		}
	}

	private static void drawArrow(Graphics g, TiltedView view, int fillColor, int borderColor,
								  float x, float y, float ax, float ay, float px, float py) {
		float y1 = y + py;
		float y2 = y + ay;
		float y3 = y - py;
		float f1 = Math.min(Math.min(y1, y2), y3);
		float f2 = Math.max(Math.max(y1, y2), y3);

		// Triangles too flat to be seen (2 px or less vertically) are skipped.
		if (view.verticalDistance(f1, f2) > 2) {
			float x1 = x - px;
			float x2 = x + ax;
			float x3 = x + px;

			g.setColor(fillColor);
			view.drawTriangle(g, x1, y1, x2, y2, x3, y3);
			g.setColor(borderColor);
			view.drawLine(g, x1, y1, x2, y2);
			view.drawLine(g, x2, y2, x3, y3);
			view.drawLine(g, x3, y3, x1, y1);
		}
	}

	/**
	 * Displays street name labels queued while painting the route segments.
	 */
	public boolean paintStreetLabels(Graphics g, MapProjection renderer) {
		boolean elementsPainted = false;

		if (streetNamesEnabled) {
			TiltedView view = renderer.getBitmap();

			for (Enumeration labels = streetNameLabels.elements(); labels.hasMoreElements();) {
				int i = ((Integer) labels.nextElement()).intValue();

				if (view.projectPoint(streetNameLabels.getX(i), streetNameLabels.getY(i), screenPoint)) {
					elementsPainted |= painter.placeLabel(g, view, screenPoint[0], screenPoint[1],
							0, streetNameLabels.getLabel(i), (byte) 0xfe);
				}
			}
		}

		return elementsPainted;
	}

	/**
	 * Displays road number labels queued while painting the route segments.
	 */
	public boolean paintRoadNumberLabels(Graphics g, MapProjection renderer) {
		boolean elementsPainted = false;
		TiltedView view = renderer.getBitmap();
		Quad bounds = renderer.getFarBounds();

		for (Enumeration labels = roadNumberLabels.elements(); labels.hasMoreElements();) {
			int i = ((Integer) labels.nextElement()).intValue();
			float px = roadNumberLabels.getX(i);
			float py = roadNumberLabels.getY(i);

			// Road numbers are also checked against the far bounds before projection. Street names
			// are not.
			if (!bounds.isPointOutside(px, py) && view.projectPoint(px, py, screenPoint)) {
				elementsPainted |= painter.placeLabel(g, view, screenPoint[0], screenPoint[1],
						0, roadNumberLabels.getLabel(i), (byte) 0x00);
			}
		}

		return elementsPainted;
	}

	private static int labelHeight(Font font, String text, boolean isNumber) {
		// Null text takes no space. Numbers get 5 px of padding, names 1 px.
		return text != null ? font.getHeight() + (isNumber ? 5 : 1) : 0;
	}

	/**
	 * Adds a reference to route segment (identified by query result index) to one of painting
	 * buckets, if that segment is a primary path, matches the active criteria, or the active
	 * painting preferences designate that segment category to be of interest to the user.
	 *
	 * @param mapElement route segment being indexed.
	 * @param index      query result index of the segment.
	 * @return always true.
	 */
	public boolean visit(Callback mapElement, int index) {
		ManeuverInfo rs = (ManeuverInfo) mapElement;
		int category = rs.getStartY();

		if (preferences.hasCategory(category) || rs.isPrimary() || matchesCriteria(rs)) {
			// Buckets are indexed by level, primary route flag and category.
			int i = rs.getStartX() + 1;
			IntBlockList[][] level = segmentBuckets[i];

			if (level == null) {
				segmentBuckets[i] = level = new IntBlockList[2][];
			}

			int j = rs.isPrimary() ? 1 : 0;
			IntBlockList[] partOfTrip = level[j];

			if (partOfTrip == null) {
				// There are 16 category slots, so RoadStyle.toIndex must return 0..15.
				level[j] = partOfTrip = new IntBlockList[16];
			}

			int k = RoadStyle.toIndex(category);
			IntBlockList categoryIndex = partOfTrip[k];

			if (categoryIndex == null) {
				partOfTrip[k] = categoryIndex = new IntBlockList(4);
			}

			categoryIndex.add(index);
		}

		// Always true so the search continues through every segment.
		return true;
	}

	/**
	 * Paints route segments of all maps in two phases: borders first, then fills, one-way arrows
	 * and labels.
	 */
	public boolean paintRoutes(Graphics g, MapProjection renderer, MapState[] maps, TripRoute route) {
		// Street names are queued only at scale 10 or below.
		streetNamesEnabled = renderer.getScale() <= 10f;

		streetNameLabels.clear();
		roadNumberLabels.clear();
		// The buckets are rebuilt on every paint call.
		segmentBuckets = new IntBlockList[8][][];

		boolean elementsPainted = false;

		for (int mapNo = 0; mapNo < maps.length; mapNo++) {
			MapState map = maps[mapNo];

			mapId = map.hashCode();

			RouteProvider currentLayer = map.getRouteLayers();
			IndexedSearch routeSegments = currentLayer.getLayer();
			ManeuverInfo rs = new ManeuverInfo();

			// The search calls visit() for each segment in the far rect, filling the buckets. The
			// same rs object is reused for every segment.
			routeSegments.search(renderer.getFarRect(), this, rs);

			// Phase 0 draws every border before phase 1 draws any fill, so fills always lie over
			// borders.
			for (int phase = 0; phase <= 1; phase++) {

				// Later draws land on top. Higher level indexes therefore cover lower ones, and
				// primary segments cover others on the same level.
				for (int zoom = 0; zoom < segmentBuckets.length; zoom++) {
					IntBlockList[][] levels = segmentBuckets[zoom];

					if (levels == null) {
						continue;
					}

					for (int trip = 0; trip < levels.length; trip++) {
						IntBlockList[] parts = levels[trip];

						if (parts == null) {
							continue;
						}

						for (int category = 0; category < parts.length; category++) {
							IntBlockList bucket = parts[category];

							if (bucket == null) {
								continue;
							}

							int count = bucket.size();
							ShapeStyle prefs = preferences.getStyle(category);

							// Phase 0 is skipped for categories without a border size, so no
							// segment in such a category gets a border, primary and flagged ones
							// included.
							if (phase == 1 || prefs.borderSize > 0f) {

								for (int s = 0; s < count; s++) {
									int segmentIndex = bucket.get(s);

									routeSegments.put(segmentIndex, rs);
									elementsPainted |= paintSegmentPhase(phase, g, renderer,
											prefs, rs, currentLayer, route, segmentIndex);
								}
							}

							if (phase == 1) {
								// Buckets are emptied after the fills, so the next map indexes
								// from empty buckets.
								bucket.clear();
							}
						}
					}
				}
			}
		}

		return elementsPainted;
	}

	private boolean paintSegmentPhase(int phase, Graphics g, MapProjection renderer, ShapeStyle prefs,
									  ManeuverInfo routeSegment, RouteProvider currentLayer,
									  TripRoute route, int index) {

		float strokeWidth = prefs.lineThickness;
		int fillColorDay = skin.getColor(prefs.fillColorDayIndex);
		boolean nightVision = renderer.isNightVision();
		// darken(-89) scales each channel by 167/256, about 65%.
		int fillColor = nightVision ? darken(fillColorDay, -89) : fillColorDay;
		// -1 means no border. darken only returns 24-bit colors, so a real color can never equal
		// -1.
		int borderColor = -1;

		if (prefs.borderSize > 0f) {

			if (skin.getStyleMode() == 0) {
				borderColor = darken(fillColor, -25);
			} else {
				borderColor = nightVision ? 0xffffff : 0x000000;
			}
		}

		if (routeSegment.isPrimary()) {
			int baseTripFill = skin.getTripColor();
			// At night the trip fill is brightened by 358/256. The border is darkened to 205/256
			// by day and brightened to 409/256 at night.
			int tripFillColor = nightVision ? darken(baseTripFill, 102) : baseTripFill;
			int tripBorderColor = darken(tripFillColor, nightVision ? 153 : -51);

			if (skin.getStyleMode() != 0) {
				tripBorderColor = 0xff0000;
			}

			fillColor = tripFillColor;
			borderColor = tripBorderColor;

			if (route == null ||
					!route.isOnActiveSegment(index, false)) {
				// Border only for segments of the active route.
				borderColor = -1;
			}

			strokeWidth = thicknessForZoom(renderer.getScale(), strokeWidth);
		} else if (routeSegment.isFlagged()) {
			fillColor = skin.getFlaggedFillColor();
			borderColor = skin.getFlaggedBorderColor();
		} else if (matchesCriteria(routeSegment)) {
			fillColor = 0x00bfff;
			borderColor = 0xffc800;
			strokeWidth *= 1.5f;
		}

		// Phase 0 paints a wider stroke in the border color (the border size is doubled for
		// flagged segments). The phase 1 fill at base width then leaves a rim visible.
		if (phase == 0) {
			if (routeSegment.isFlagged()) {
				strokeWidth += 2f * prefs.borderSize;
			} else {
				strokeWidth += prefs.borderSize;
			}

			if (borderColor == -1) {
				return false;
			} else {
				fillColor = borderColor;
			}
		}

		String streetName = currentLayer.getStyle().valueAt(routeSegment.getWidth());
		String roadNumber = currentLayer.getConfig().valueAt(routeSegment.getHeight());

		return paintSegment(g, renderer, routeSegment, phase == 1, strokeWidth, fillColor, routeSegment.isActive(),
				skin.getIndicatorColor(nightVision), prefs.edgesRounded, streetName, roadNumber);
	}

	/**
	 * Returns route segment line thickness, in pixels, to plot on screen, depending on configured
	 * metrics and zoom range of the current screen projection bitmap.
	 */
	private float thicknessForZoom(float zoomLevel, float routeSegmentThickness) {
		float[] zoomThresholds = Fonts.distanceScales;

		// Fonts.distanceScales must have at least 10 entries. Scales between entries 8 and 9 keep
		// the configured thickness.
		if (zoomLevel >= zoomThresholds[7] &&
				zoomLevel <= zoomThresholds[8]) {
			return midZoomThickness;
		} else if (zoomLevel >= zoomThresholds[9]) {
			return farZoomThickness;
		} else {
			return routeSegmentThickness;
		}
	}

	/**
	 * Returns true if the route segment satisfies the currently active search criteria of the
	 * map being painted.
	 */
	private boolean matchesCriteria(ManeuverInfo routeSegment) {
		// The volatile field is read once, so a concurrent setCriteria cannot change it between
		// the null check and the match.
		RouteInfo sc = criteria;

		// Criteria apply only to the map whose hashCode equals mapIndex.
		return sc != null &&
				mapId == sc.mapIndex &&
				sc.matches(routeSegment);
	}

	/**
	 * Sets route path matching criteria to conditionally highlight matching paths.
	 */
	public void setCriteria(RouteInfo criteria) {
		this.criteria = criteria;
	}

	/**
	 * Scales color brightness by (256 + amount) / 256, clamping each channel.
	 */
	private static int darken(int color, int amount) {
		int r = (color >> 16) & 0xff;
		int g = (color >> 8) & 0xff;
		int b = (color >> 0) & 0xff;

		int num = 256 + amount;
		// For example, 200 with amount -25 gives 200 * 231 >> 8 = 180. An amount below -256 makes
		// num negative, and the clamp turns it into 0.
		r = Math.max(0, Math.min((r * num) >> 8, 255));
		g = Math.max(0, Math.min((g * num) >> 8, 255));
		b = Math.max(0, Math.min((b * num) >> 8, 255));

		// Any alpha byte in the input is dropped.
		return (r << 16) | (g << 8) | (b << 0);
	}

	public void setPreferences(RoadStyle paintingPreferences) {
		float indicatorSpace = paintingPreferences.indicatorSpace;
		// The spacing is stored squared so it can be compared with squared lengths without a
		// square root.
		this.indicatorSpaceSquared = indicatorSpace * indicatorSpace;
		this.preferences = paintingPreferences;
	}
}
