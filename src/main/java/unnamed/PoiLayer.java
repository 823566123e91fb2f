/*
 * Map layer that gathers points of interest from the given maps and paints them as icons with
 * labels, and also paints on-road warnings and public transport orders. Settings are applied first
 * to build name highlight filters, the subcategory filter and limits, and updateVisibility then
 * decides from the zoom whether anything is drawn. paintPois records warning screen positions,
 * clears the per-frame collections and runs a search on each map's top layers that calls visit for
 * every candidate; visit filters and projects it and hands it to classifyPoi. Highlighted POIs are
 * painted before regular ones from one shared maxPoiCount budget, and some icons close to warnings
 * are skipped.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PoiLayer implements PaintableLayer {
    private boolean showPoiNames;
    /**
     * One matcher per user filter string; a POI whose normalized name matches any of them goes to
     * the highlighted bucket.
     */
    private RabinKarpMatcher[] highlightFilters;
    /**
     * Subcategory ids selected in settings, consulted by visit only for POIs that report
     * isFiltered.
     */
    private SortedIntSet categoryFilter = new SortedIntSet();
    /**
     * Per-frame buckets filled by classifyPoi and emptied at the start of each paintPois.
     */
    private final Vector highlightedPois = new Vector();
    private final Vector regularPois = new Vector();

    /**
     * POIs actually drawn this frame in paint order; its size also limits how many regular POIs
     * the second pass may add.
     */
    private final Vector paintedPois = new Vector();
    /**
     * Each PointOfInterest is stored as both key and value, so the table acts as a set of accepted
     * POIs that the nearness scan walks.
     */
    private final Hashtable poiMap = new Hashtable();
    /**
     * Per-frame cap on drawn POIs, read from settings with a default of 20.
     */
    private int maxPoiCount;
    private boolean visible;
    /**
     * Index read from settings (default 3) that updateVisibility maps to a zoom threshold.
     */
    private int visibilityLevel;
    private LayerPoi selectedPoi;
    /**
     * Optional category and subcategory restriction set from outside; 0 disables each check.
     */
    private int categoryId;
    private int subcategoryId;
    /**
     * Scratch buffers overwritten by every projection: observer coordinates as floats, then screen
     * pixels as ints, so values must be read before the next transform.
     */
    private final float[] screenPoint = new float[2];
    private final int[] screenPointInt = new int[2];
    private final FontCache fontManager;
    private PoiCategorySettings categorySelection;
    /**
     * Layer currently being searched; visit stores it in each PointOfInterest it creates, so it
     * must be assigned before search runs.
     */
    private IndexedSearch mapLayer;
    /**
     * Projection of the frame in progress, set by paintPois and read by visit, classifyPoi and
     * paintPoi.
     */
    private MapProjection viewContext;
    private final MapLabelPainter labelPainter;

    public PoiLayer(MapLabelPainter lPainter, FontCache fontManager) {
        this.labelPainter = lPainter;
        this.fontManager = fontManager;
    }

    /**
     * Full apply also refreshes categorySelection from the route store; the basic variant keeps
     * the previous one, so it needs an earlier full apply to have set it.
     */
    public void applySettings(AppSettings userSettings) {
        applySettingsWith(userSettings, true);
    }

    public void applyBasicSettings(AppSettings userSettings) {
        applySettingsWith(userSettings, false);
    }
    private void applySettingsWith(AppSettings userSettings, boolean full) {
        SettingsStore registry = userSettings.getUserPointsRegistry();
        showPoiNames = registry.getBoolean("settings.showing.poi.names", true);

        String[] highlightStrs = userSettings.getMapStore().getFilters();
        final int length = highlightStrs.length;
        highlightFilters = new RabinKarpMatcher[length];
        for (int i = 0; i < length; i++) {
            highlightFilters[i] = new RabinKarpMatcher(highlightStrs[i]);
        }
        if (full) {
            categorySelection = userSettings.getRouteStore();
        }
        final StoredRecord[] selected = categorySelection.getSelectedSubCategories();
        final int size = selected.length;
        final int[] subcats = new int[size];
        for (int i = 0; i < size; i++) {
            subcats[i] = selected[i].getId();
        }
        categoryFilter = new SortedIntSet(subcats);
        maxPoiCount = (int) registry.getLong("settings.showing.poi.numbers", 20);
        visibilityLevel = (int) registry.getLong("settings.showing.poi.visibilityLevel", 3);
    }

    /**
     * Maps visibilityLevel to a zoom ceiling: level 1 gives 10, so zoom 8 shows POIs and zoom 12
     * hides them. Level 4 always shows, and any other unknown level gives 0, visible only at zoom
     * 0 or below.
     */
    public void updateVisibility(final float zoomLevel) {
        float visibilityLevelKm;
        switch (visibilityLevel) {
            case 0:
                visibilityLevelKm = 5.0f;
                break;
            case 1:
                visibilityLevelKm = 10.0f;
                break;
            case 2:
                visibilityLevelKm = 50.0f;
                break;
            case 3:
                visibilityLevelKm = 100.0f;
                break;
            case 4:
                visible = true;
                return;
            default:
                visibilityLevelKm = 0.0f;
        }
        visible = zoomLevel <= visibilityLevelKm;
    }

    /**
     * Puts a projected POI into the highlighted or regular bucket; a POI equal to one already in
     * poiMap is ignored.
     */
    private void classifyPoi(String name, PointOfInterest drawingPoi) {
        if (!poiMap.containsKey(drawingPoi)) {
            boolean matched = false;
            /* 1. Determine the name-match status */
            if (highlightFilters.length > 0) {
                // The name is normalized by the transliterator and matched as bytes; the loop
                // stops at the first filter that matches.
                byte[] normalizedName = Transliterator.normalize(name).getBytes();
                int i = 0;
                while (!matched && i < highlightFilters.length) {
                    matched = highlightFilters[i].searchBytes(normalizedName);
                    ++i;
                }
            }
            if (matched) {
                /* 2.1. Highlight name-matched POIs */
                highlightedPois.addElement(drawingPoi);
            } else {
				/* 2.2. Lookup neighbour POIs */
                Enumeration elements = poiMap.elements();
                while (elements.hasMoreElements()) {
                    PointOfInterest next = (PointOfInterest) elements.nextElement();
                    // At scale 0.05 or below nothing is dropped for nearness; above it, a POI near
                    // any accepted one, highlighted or regular, is discarded without being added
                    // to poiMap.
                    if ((viewContext.getScale() > 0.05f) && next.isNear(drawingPoi)) {
						/* 3.1.1. There is a nearby POI already, don't paint this one */
                        return;
                    }
                }
                regularPois.addElement(drawingPoi);
            }
            poiMap.put(drawingPoi, drawingPoi);
        }
    }

    /**
     * Returns false when the layer is hidden, otherwise whether either paint pass drew at least
     * one POI.
     */
    final boolean paintPois(Graphics graphics, MapProjection renderer, MapState[] maps,
                            IconCache poiIconStore) {
        if (!this.visible) return false;
        this.viewContext = renderer;
        // Warning screen positions kept as flat x,y pairs, the layout isNearWarning reads.
        IntBlockList warningPositions = new IntBlockList(4);
        final TiltedView tilt = renderer.getBitmap();
        final Quad bounds = renderer.getFarBounds();
        final int m = maps.length;
        for (int i = 0; i < m; i++) {
            MapState map = maps[i];
            GeoPoint[] warningCoordinates = map.getCoords();
            if (warningCoordinates != null) {
                final int n = warningCoordinates.length;
                for (int j = 0; j < n; j++) {
                    renderer.transformObserver(warningCoordinates[j], screenPoint);
                    // Points outside the far bounds, or that the tilted view cannot project, are
                    // left out.
                    if (bounds.isPointOutside(screenPoint[0], screenPoint[1])) continue;
                    if (!tilt.projectPoint(screenPoint[0], screenPoint[1], screenPointInt)) continue;
                    warningPositions.add(screenPointInt[0]);
                    warningPositions.add(screenPointInt[1]);
                }
            }
        }
        Font font = fontManager.getFont(4);
        graphics.setFont(font);
        // Label spacing radius is a quarter of the measured small font height.
        final int radius = MapLabelPainter.measureHeight(font, "", false) / 4; /* small font height */
        // Per-frame state is reset before searching so visit and classifyPoi start from empty
        // buckets.
        highlightedPois.removeAllElements();
        regularPois.removeAllElements();
        paintedPois.removeAllElements();
        poiMap.clear();

        LayerPoi cursor = new LayerPoi();
        for (int i = 0; i < maps.length; ++i) {
            this.mapLayer = maps[i].getTopLayers();
            if (mapLayer != null) {
                // The search calls visit on this layer for each POI in the far rectangle, passing
                // the shared cursor.
                mapLayer.search(renderer.getFarRect(), this, cursor);
            }
        }
        boolean elementsPainted = false;
        final boolean nightVision = renderer.isNightVision();
        final boolean smallIcons = AppController.getInstance().getSession().getUserPointsRegistry().getBoolean("map.show.small.poi", true);
        // Highlighted first so they consume the budget before regular POIs; the non-short-circuit
        // |= makes the second pass run even when the first painted.
        elementsPainted |= paintPoiList(graphics, true, nightVision, warningPositions,
                poiIconStore, radius, smallIcons);
        elementsPainted |= paintPoiList(graphics, false, nightVision, warningPositions,
                poiIconStore, radius, smallIcons);
        return elementsPainted;
    }

    /**
     * Search callback that returns true in every case, so the search always continues to the next
     * entry.
     */
    public boolean visit(Callback callback, int index) {
        LayerPoi poi = (LayerPoi) callback;
        int subcategory = poi.getSubcategoryId();
        // A filtered POI survives only when its subcategory is in categoryFilter or selected in
        // categorySelection.
        if (poi.isFiltered()) {
            if (!(categoryFilter.contains(subcategory)
                    || categorySelection.isSelected(subcategory))) {
                return true;
            }
        }
        if (categoryId != 0) {
            if (poi.getCategoryId() != categoryId) return true;
        }
        if (subcategoryId != 0) {
            if (poi.getSubcategoryId() != subcategoryId) return true;
        }
        /* Having applied the proper filtering */
        viewContext.transformObserver(poi.getCoordinates(), screenPoint);
        if (viewContext.getFarBounds().isPointOutside(screenPoint[0], screenPoint[1])) return true;
        if (!viewContext.getBitmap().projectPoint(screenPoint[0], screenPoint[1], screenPointInt)) return true;
        String poiName = poi.getName();
        // The stored PointOfInterest keeps the screen position, index and current layer instead of
        // the callback object.
        classifyPoi(poiName, new PointOfInterest(screenPointInt[0], screenPointInt[1],
                index, mapLayer, poiName,
                poi.getCategoryId()));
        return true;
    }
	
	/* Generating a list of more distinct labels by picking evenly spread
	 * entries of the sorted list
	 */

	private boolean paintPoiList(Graphics graphics, boolean paintHighlighted, boolean nightVision,
								 IntBlockList warningPositions,
								 IconCache poiIconStore,
								 int radius, boolean smallIcons) {
		// The regular pass gets only what the highlighted pass left: with maxPoiCount 20 and 7
		// highlighted painted, at most 13 regular POIs.
		int count;
		if (paintHighlighted) {
			count = Math.min(maxPoiCount, highlightedPois.size());
		} else {
			count = Math.min(maxPoiCount - paintedPois.size(), regularPois.size());
		}
		int paintCounter = 0;
		if (count > 0) {
			Vector source = (paintHighlighted) ? highlightedPois : regularPois;
			int size = source.size();
			PointOfInterest[] table = new PointOfInterest[size];
			source.copyInto(table);
			Utils.sortItems(table);
			LayerPoi cursor = new LayerPoi();
			for(int i = 0; i < size; i++) {
				// Entry i is taken when i*count >= size*paintCounter. With size 10 and count 3
				// this picks 0 (0>=0), 4 (12>=10) and 7 (21>=20). A suppressed pick does not raise
				// paintCounter, so the next index is tried instead.
				if ((i * count) >= (size * paintCounter)) {
					PointOfInterest poi = table[i];
					// A POI is skipped only when its subcategory is listed in IconIds.iconIds and
					// it lies near a warning; the cursor given to fill is the one later passed to
					// paintPoi.
					if (!IconIds.iconIds.contains(poi.fill(cursor).getSubcategoryId()) || !isNearWarning(warningPositions,
							poi.getX(), poi.getY())) {
						++paintCounter;
						paintedPois.addElement(poi);
						paintPoi(graphics, poi.getX(), poi.getY(), cursor,
								radius, paintHighlighted, nightVision, poiIconStore, smallIcons);
					}
				}
			}
		}
		return paintCounter > 0;
	}

	private void paintPoi(Graphics graphics, int x, int y, LayerPoi poi, int radius,
						  boolean highlight, boolean nightVision,
						  IconCache poiIconStore, boolean smallIcons) {
		// Builds the icon flag mask: 1 night vision, 2 tilted view, 4 selected, 8 highlighted,
		// 0x10 important, 0x20 small icon; paintIcon always adds 0x40.
		int flags = 0;
		if (nightVision) {
			flags |= 1;
		}
		if (highlight) {
			flags |= 8;
		}
		if (poi.isImportant()) {
			flags |= 0x10;
		}
		final boolean selected = poi.equals(selectedPoi);
		if (selected) {
			flags |= 4;
		}

		TiltedView tilt = viewContext.getBitmap();
		/* Small icons are used in the upper part of a tilted view */
		if (tilt.isEnabled()) {
			flags |= 2;
			// In a tilted view small icons cover the top two fifths: with height 500 the limit is
			// 2*(500/5)=200, so y below 200.
			if (smallIcons && y < ((2 * (tilt.getHeight() / 5)))) {
				flags |= 0x20;
			}
		} else {
			if (smallIcons && (viewContext.getScale() >= 1.0f)) {
				flags |= 0x20;
			}
		}
		int index = -1;
		// Filtered POIs try their subcategory icon first and fall back to the category icon; -1
		// from both means paintIcon draws nothing.
		if (poi.isFiltered()) {
            index = poiIconStore.findId(poi.getSubcategoryId());
        }
		if (index == -1) {
            index = poiIconStore.findId(poi.getCategoryId());
        }
		paintIcon(poiIconStore, 0, graphics, x, y,	flags, index);
		// Names are drawn only when enabled and the icon is not small.
		if (showPoiNames && ((flags & 0x20) == 0)) {
			Font prevFont = graphics.getFont();
			// Highlighted or selected names use a different font, restored after placement.
			if (highlight || selected) {
                graphics.setFont(fontManager.getFont(5));
            }
			String poiName = poi.getName();
			boolean painted = labelPainter.placeLabel(graphics, tilt, x, y, radius, poiName,
					(byte) -3);
			// When the full name cannot be placed and is longer than 15 characters, a second
			// attempt uses a 15-character ellipsized name.
			if (!painted && (poiName.length() > 15)) {
				labelPainter.placeLabel(graphics, tilt, x, y, radius,
						ImageFactory.ellipsize(poiName, 15),
						(byte) -3);
			}
			if (highlight || selected) {
                graphics.setFont(prevFont);
            }
		}
	}

    /**
     * Shared helper: index -1 means no icon, otherwise the icon is drawn with bit 0x40 added to
     * the caller's flags.
     */
    public static void paintIcon(IconCache poiIconStore, int subtype, Graphics graphics, int x, int y, int flags, int index) {
        if (index == -1) return;
            poiIconStore.draw(graphics, x, y, subtype, index,
                    flags | 0x40);
    }

    /**
     * Near means both axes within 36 pixels, a square test: (100,100) against (130,64) is near,
     * since dx is 30 and dy is 36.
     */
    private boolean isNearWarning(IntBlockList positions, int x, int y) {
        for (int i = 0; i < positions.size(); ) {
            int posX = positions.get(i++);
            int posY = positions.get(i++);
            if ((Math.abs(x - posX) <= 36) && (Math.abs(y - posY) <= 36)) return true;
        }
        return false;
    }

    /**
     * Returns the live vector, which the next paintPois clears.
     */
    public Vector getPaintedPois() {
		return paintedPois;
	}

	public void setSelectedPoi(LayerPoi poi) {
		selectedPoi = poi;
	}

    public void setCategory(int category) {
        categoryId = category;
    }

    public void setSubcategory(int subcategory) {
        subcategoryId = subcategory;
    }

    public boolean hasFilter() {
        return categoryId != 0 || subcategoryId != 0;
    }

    /**
     * Draws each map's on-road warnings at their projected coordinates; warning j is paired with
     * coordinate j, so both arrays must line up. Returns false when hidden, otherwise whether any
     * warning was drawn.
     */
    public boolean paintWarnings(Graphics graphics, MapProjection renderer, MapState[] maps, ItemRenderer wp) {
        if (!this.visible) return false;
        final float zoomLevel = renderer.getScale();
        final boolean paintReliability = (zoomLevel < 50f);
        int smallImageMinHeight;
        boolean elementsPainted = false;
        TiltedView tilt = renderer.getBitmap();
        smallImageMinHeight = (2 * tilt.getHeight() / 5);
        Quad bounds = renderer.getFarBounds();
        final int m = maps.length;
        for (int i = 0; i < m; i++) {
            MapState map = maps[i];
            GeoPoint[] warningPositions = map.getCoords();
            if (warningPositions != null) {
                VariantValue[] onroadWarnings = map.getOnRoadWarnings();
                final int n = warningPositions.length;
                for (int j = 0; j < n; j++) {
                    renderer.transformObserver(warningPositions[j], screenPoint);
                    if (bounds.isPointOutside(screenPoint[0], screenPoint[1])) {
                        continue;
                    }
                    if (!tilt.projectPoint(screenPoint[0], screenPoint[1], screenPointInt)) continue;
                    int x = screenPointInt[0];
                    int y = screenPointInt[1];
                    VariantValue warning = onroadWarnings[j];
                    // The last argument selects the small image: zoom 1 or more without tilt, or
                    // above the top two-fifths line with tilt.
                    wp.render(graphics, x, y, warning,
                            ((!tilt.isEnabled() && (zoomLevel >= 1.0f)) ||
                                    (tilt.isEnabled() && (y < smallImageMinHeight))));
                    // The first byte of the warning is shown as a percentage: values up to 90 get
                    // a yellow label when zoom is below 50, e.g. 75 draws "75%" at x+11.
                    final byte reliability = (byte) warning.getFirstByte();
                    if (((int) reliability <= 90) && paintReliability) {
                        String reliabilityString = reliability + "%";

                        final int fontHeight = graphics.getFont().getHeight();
                        final int stringWidth = graphics.getFont().stringWidth(reliabilityString);
                        graphics.setColor(0xffff00);
                        final int reliabilityPosX = x + 11;
                        final int reliabilityPosY = y + 10;
                        // The background box spans the string width and font height, with its top
                        // at baseline y+10 minus the height plus 2.
                        graphics.fillRect(reliabilityPosX, reliabilityPosY - fontHeight + 2, stringWidth, fontHeight);
                        graphics.setColor(0x000000);
                        graphics.drawString(reliabilityString, reliabilityPosX,
                                reliabilityPosY, Graphics.BASELINE | Graphics.LEFT);
                    }
                    // Counted as painted whether or not a reliability label was added.
                    elementsPainted = true;
                }
            }
        }
        return elementsPainted;
    }

    /**
     * Draws each map's public transport orders by type, with an optional name label in a blue box;
     * returns false when hidden, otherwise whether any order was in view.
     */
    public boolean paintPublicTransport(Graphics graphics, MapProjection renderer, MapState[] maps, CellPainter orderPainter) {
        if (!this.visible) return false;
        final float zoomLevel = renderer.getScale();
        int smallImageMinHeight;
        boolean elementsPainted = false;
        TiltedView tilt = renderer.getBitmap();
        smallImageMinHeight = (2 * tilt.getHeight() / 5);
        Quad bounds = renderer.getFarBounds();
        final int m = maps.length;
        for (int i = 0; i < m; i++) {
            MapState map = maps[i];
            if (map.getPublicTransportOrders() == null) continue;
            VariantValue[] publicTransportOrders = map.getPublicTransportOrders();
            final int n = publicTransportOrders.length;
            for (int j = 0; j < n; j++) {
                RouteStop order = publicTransportOrders[j].toProperties();
                renderer.transformObserver(order.getPosition(), screenPoint);
                if (bounds.isPointOutside(screenPoint[0], screenPoint[1])) {
                    continue;
                }
                if (!tilt.projectPoint(screenPoint[0], screenPoint[1], screenPointInt)) continue;
                int x = screenPointInt[0];
                int y = screenPointInt[1];
                String textLabel = null;
                String textPrefix = null;

                final boolean smallImage = ((!tilt.isEnabled() && (zoomLevel >= 1.0f)) ||
                        (tilt.isEnabled() && (y < smallImageMinHeight)));
                boolean drawText = false;
                boolean drawDirection = false;
                // Type 0 draws variant 27 unless small or vehicle type 6, with name and
                // description. Type 1 draws variant 28 with its name, but breaks out without
                // drawing when a next order exists whose vehicle type is not 6. Type 2 draws only
                // when large images apply.
                switch (order.getOrderType()) {
                    case 0:
                        orderPainter.paintCell(graphics, x, y, order, smallImage, (smallImage || (order.getVehicleType() == 6)) ? -1 : 27);
                        drawText = true;
                        drawDirection = true;
                        break;
                    case 1:
                        if ((j + 1 < n) && publicTransportOrders[j + 1].toProperties() != null) {
                            RouteStop nextOrder = publicTransportOrders[j + 1].toProperties();
                            if (nextOrder.getVehicleType() != 6) {
                                if (order.getLongName() != null) {
                                    textPrefix = order.getLongName() + " -> ";
                                }
                                break;
                            }
                        }
                        orderPainter.paintCell(graphics, x, y, order, smallImage, (smallImage || (order.getVehicleType() == 6)) ? -1 : 28);
                        drawText = true;
                        textPrefix = null;
                        break;
                    case 2:
                        if (!smallImage) {
                            orderPainter.paintCell(graphics, x, y, order, true, -1);
                        }
                        break;
                    default:
                }
                if (order.getLongName() != null) {
                    if (drawText) {

                        if (textPrefix != null) {
                            textLabel = textPrefix + order.getLongName();
                        } else {
                            textLabel = order.getLongName();
                        }
                        if (drawDirection) {
                            String direction = order.getDescription();
                            if (direction != null) {
                                // Descriptions over 10 characters are cut to 10 plus "...", e.g.
                                // "Central Station" becomes "Central St...".
                                if (direction.length() > 10) {
                                    direction = direction.substring(0, 10) + "...";
                                }
                                textLabel = textLabel + '/' + direction;
                            }
                        }
                        final int fontHeight = graphics.getFont().getHeight();
                        final int stringWidth = graphics.getFont().stringWidth(textLabel);
                        graphics.setColor(0x294184);
                        final int reliabilityPosX = x + 11;
                        final int reliabilityPosY = y + 10;
                        graphics.fillRect(reliabilityPosX, reliabilityPosY - fontHeight + 2, stringWidth, fontHeight);
                        graphics.setColor(0xffffff);
                        graphics.drawString(textLabel, reliabilityPosX, reliabilityPosY, Graphics.BASELINE | Graphics.LEFT);
                    }

                }
                // Counted as painted for any order in view, including types that drew nothing.
                elementsPainted = true;
            }
        }
        return elementsPainted;
    }
}
