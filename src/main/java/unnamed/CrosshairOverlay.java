/*
 * Keeps a crosshair's geographic position in step with its screen position on the map, paints a
 * longitude/latitude label and a cursor, and snaps the cursor to nearby painted points of
 * interest. Drag and key input come in through dragWithSnap, dragFree, moveDirect and dropAt.
 * These update the drag origin (anchorX/anchorY), the cursor (targetX/targetY) and the accumulated
 * offsets dragDx/dragDy, then map the screen point back into position through the viewport
 * transform. When isActive() is true the viewport center follows position; otherwise the center
 * shifts only when the cursor enters the edge margin. moveDirect registers the overlay with the
 * timer queue, update hides the indicator after three idle ticks, and markDirty lets consumePoint
 * hand out the chosen point once.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CrosshairOverlay extends CanvasWidget implements TimedTask{
	/**
	 * Top of the coordinate label; when it is 0 the label is also indented by Fonts.leftMargin.
	 */
	private int offsetY;
	/**
	 * Created lazily on the first paint that shows the label.
	 */
	private NinePatchImage coordLabel;
	private boolean showIndicator;
	/**
	 * Mutated in place by copyFrom and transformPoint, so the instance returned by getPosition
	 * reflects later moves.
	 */
	private final GeoPoint position;
	private final MapLayer mapLayer;
	private boolean dirty;
	/**
	 * Set to 16% of the canvas width, e.g. 240 gives 38, and used for both the horizontal and the
	 * vertical edge tests.
	 */
	private int snapMargin;
	/**
	 * Fraction of the canvas height used as the center's y; it stays 0 until setProportion is
	 * called.
	 */
	private float proportion;
	/**
	 * Screen point the current drag started from; incoming dx/dy are relative to it.
	 */
	private int anchorX;
	private int anchorY;
	private int targetX;
	private int targetY;
	/**
	 * Screen offset accumulated since the viewport center was last updated from it.
	 */
	private int dragDx = 0;
	private int dragDy = 0;

	/**
	 * Set by moveDirect and release and cleared by restore; while set, paint projects position
	 * instead of drawing at the target.
	 */
	private volatile boolean moving;
	private int idleTicks;
	private boolean paused;
	/**
	 * While non-null, update never times the indicator out and paint lifts the projected cursor by
	 * 18 pixels.
	 */
	private LayerPoi snapped;
	
	/**
	 * Set only by setOriginalSnap and cleared by every snapTo call.
	 */
	private PoiPoint snappedOriginal;

	public CrosshairOverlay(AppCanvas canvas, MapLayer mapLayer) {
		super(canvas);
		this.mapLayer = mapLayer;
		position = new GeoPoint();
		setVisible(false);
	}

	void paint(final Graphics g) {
		if (position.isValid()) {
			if (AppController.getInstance().getSession().getUserPointsRegistry().getBoolean(
					"map.show.position", true)) {
				// One buffer formats both coordinates and is emptied in between.
				final StringBuffer buffer = new StringBuffer();
				Utils.appendLongitude(buffer, position.longitude);
				final String longitude = buffer.toString();
				buffer.delete(0, buffer.length());
				Utils.appendLatitude(buffer, position.latitude);
				final String latitude = buffer.toString();
				final Font previousFont = g.getFont();
				final Font font = Fonts.labelFont;

				int x = 2+ (offsetY == 0 ? Fonts.leftMargin : 0);
				int y = offsetY;
				
				if (coordLabel == null) {
					coordLabel = new NinePatchImage(123,this.getUi());
				}
				
				int contentOffsetX = coordLabel.getPaddingLeft();
				int contentOffsetY = coordLabel.getPaddingTop();

				// The background starts left of the text by twice the left padding, fits the wider
				// of the two lines and is two font lines tall.
				coordLabel.drawAnchored(g, x-(2*contentOffsetX), y,
						coordLabel.getOuterWidth(Math.max(font.stringWidth(longitude),
								font.stringWidth(latitude)))+contentOffsetX,
						coordLabel.getOuterHeight(2*font.getHeight()), Graphics.TOP | Graphics.LEFT);
				
				

				g.setFont(font);
				g.setColor(0xFFFFFF);
				
				y+=contentOffsetY;

				g.drawString(longitude, x, y, Graphics.TOP | Graphics.LEFT);
				g.drawString(latitude, x, y + font.getHeight(), Graphics.TOP
						| Graphics.LEFT);
				// Restores the caller's font so later painting is unaffected.
				g.setFont(previousFont);
			}
			final GeoPoint current = new GeoPoint(position);
			
			if (showIndicator && current != null) {
				int x;
				int y;
				
				// Active and idle: draw at the screen target; otherwise project the geographic
				// position through the current map projection.
				if (isActive() && !moving) {
					x=targetX;
					y=targetY;
				} else {
					final double[] buffer = new double[2];
					mapLayer.getCurrentProjection().transform(current,
							buffer);
					x = (int) buffer[0];
					y = (int) (buffer[1] - (snapped != null ? 18 : 0));
				}
				
				final UiController ui = getUi();
				final Image cursor = isDisplayReady() ? ui.getImage(14) : ui.getImage(13);
				// fallback if the image has not been loaded
				if (cursor == null) {
					// Draws a circle of radius 9, a 4-pixel dot and a cross whose arms reach 11
					// pixels from the center.
					final int radius = 9;
					final int length = radius + 2;
					g.setColor(0x0000FF);
					g.drawArc(x - radius, y - radius, radius * 2, radius * 2, 0,
							360);
					g.drawArc(x - 2, y - 2, 4, 4, 0, 360);
					g.drawLine(x, y - length, x, y + length);
					g.drawLine(x - length, y, x + length, y);
				} else {
					g.drawImage(cursor, x, y, Graphics.VCENTER
							| Graphics.HCENTER);
				}
			}
		}
	}

	public GeoPoint getPosition() {
		return position;
	}
	
	/**
	 * Returns null unless markDirty ran since the last call. Unsnapped gives a MapPoint at
	 * position; a snap from setOriginalSnap returns a copy of that original; otherwise a PoiPoint
	 * is filled from the snapped name, ids and the category name from the route store.
	 */
	public MapPoint consumePoint() {
		if (!dirty) {
			return null;
		}
		dirty = false;
		if (snapped == null) {
			return new MapPoint(position);
		}
		if (snappedOriginal!=null) {
			return (PoiPoint) snappedOriginal.copy();
		}
		final PoiPoint result = new PoiPoint();
		result.setPoiName(snapped.getPoiName());
		result.setCategoryId(snapped.getCategoryId());
		result.setSubcategoryId(snapped.getSubcategoryId());
		result.setCategory(AppController.getInstance().getSession().getRouteStore().getCategoryName(snapped.getCategory()));
		return result;
	}
	
	void onSizeChanged(final int width, final int height) {
		// Both the anchor and the target move back to the center computed from the canvas size.
		saveCenter();
		resetToCenter();
		snapMargin = width * 16 / 100;
	}

	/**
	 * @param additionalOffset the vertical offset of the coordinate label
	 */
	public void setOffsetY(int additionalOffset) {
		offsetY = additionalOffset;
	}
	
	/**
	 * @param paintIndicator whether the indicator is painted
	 */
	public void setShowIndicator(final boolean paintIndicator) {
		this.showIndicator = paintIndicator;
	}
	
	/**
	 * @param proportion the new proportion
	 */
	public void setProportion(float proportion) {
		this.proportion = proportion;
	}
	
	private int centerX() {
		return getCanvasWidth() / 2;
	}
	
	private int centerY() {
		// Truncates, e.g. proportion 0.5 and height 320 give 160.
		return (int) (proportion * getCanvasHeight());
	}
	
	public void resetToCenter() {
		targetX = centerX();
		targetY = centerY();
	}
	
	private void saveCenter() {
		anchorX = centerX();
		anchorY = centerY();
	}

	/**
	 * @param observer the new position
	 */
	public void moveTo(final GeoPoint observer) {
		// The anchor is always re-centered, the target only while active.
		saveCenter();
		position.copyFrom(observer);
		if (isActive()) {
			resetToCenter();
		}
		repaintCanvas();
	}
	
	public void dragWithSnap(int dx, int dy,
			final boolean snappingEnabled, 
			final int movingFactor,
			final MapViewport vp) {
		// Candidate cursor point relative to where the drag began; snapping may replace it with
		// the nearest POI's screen point.
		int indicatorNewX = anchorX + dx;
		int indicatorNewY = anchorY + dy;
		if (!paused && snappingEnabled) {
			final PointOfInterest closest = findSnap(
					indicatorNewX, indicatorNewY, movingFactor);
			if (closest != null) {
				indicatorNewX = closest.getX();
				indicatorNewY = closest.getY();
			}
			// Called even with null, so dragging away from a POI clears the previous snap.
			snapTo(closest);
		}
		dragDx += indicatorNewX - anchorX;
		dragDy += indicatorNewY - anchorY;
		// Converts the accumulated screen offset into a geographic point, written into position.
		final Matrix2D matrix = vp.buildTransform(new Matrix2D(),
				getCanvasWidth(), getCanvasHeight());
		matrix
		.transformPoint(dragDx, dragDy, position);
		// Alias of the viewport center, so assignments below move the map.
		final GeoPoint target = vp.center;
		if (isActive()) {
			target.copyFrom(position);
			dragDx = 0;
			dragDy = 0;
		} else {
			// The map center on an axis jumps to the cursor only when the cursor sits in the
			// margin and moves toward that edge, e.g. margin 38, anchorX 50, dx -20 gives 30,
			// which is outside.
			if (isOutsideX(indicatorNewX, dx)) {
				target.longitude = position.longitude;
				anchorX = centerX();
				dragDx = 0;
			} else {
				anchorX = indicatorNewX;
			}
			if (isOutsideY(indicatorNewY, dy)) {
				target.latitude = position.latitude;
				anchorY = centerY();
				dragDy = 0;
			} else {
				anchorY = indicatorNewY;
			}
		}
		repaintCanvas();
	}
	
	/**
	 * Same as dragWithSnap without snapping or edge handling; when inactive the offset keeps
	 * accumulating.
	 */
	public void dragFree(int dx, int dy,
			final MapViewport vp) {
		int indicatorNewX = anchorX + dx;
		int indicatorNewY = anchorY + dy;
		dragDx += indicatorNewX - anchorX;
		dragDy += indicatorNewY - anchorY;
		final Matrix2D matrix = vp.buildTransform(new Matrix2D(),
				getCanvasWidth(), getCanvasHeight());
	matrix.transformPoint(dragDx, dragDy, position);
		final GeoPoint target = vp.center;
		if (isActive()) {
			target.copyFrom(position);
			dragDx = 0;
			dragDy = 0;
		}
		repaintCanvas();
	}
	
	public void release(final MapViewport vp) {
		// Not active, or still moving: the accumulated offset is folded into the viewport center
		// and the anchor returns to the center.
		if (!isActive() || moving) {
			final Matrix2D matrix = vp.buildTransform(new Matrix2D(),
					getCanvasWidth(), getCanvasHeight());
			matrix.transformPoint(dragDx, dragDy, vp.center);
			dragDx = 0;
			dragDy = 0;
			anchorX = centerX();
			anchorY = centerY();
		} else {
			// A visible overlay with a hidden indicator first re-centers the target and recomputes
			// position from it.
			if (isVisible() && !showIndicator) {
				resetToCenter();
				applyAnchor(vp);
			}
			moving = true;
		}
		// The indicator stays shown only when inactive; moveTo then copies the viewport center
		// into position.
		setShowIndicator(!isActive());
		moveTo(vp.center);
	}
	
	public void dropAt(int x, int y,
			final boolean snappingEnabled, 
			final int movingFactor, 
			final MapViewport vp) {
		// Hides the indicator and places the target at the dropped point; snapping only selects
		// the POI and does not move the target.
		showIndicator = false;
		targetX = x;
		targetY = y;
		applyAnchor(vp);			
		if (snappingEnabled) {
			snapTo(findSnap(x, y, movingFactor));
		}
		repaintCanvas();
	}
	
	public void nudge(int dx, int dy) {
		// Subtracts, so a positive dx moves the target toward smaller x.
		targetX -= dx;
		targetY -= dy;
	}
	
	// maps the target screen position back to the geographic position
	private void applyAnchor(final MapViewport vp) {
		Matrix2D matrix;
		matrix=new Matrix2D();
		final int width = getCanvasWidth();
		final int height = getCanvasHeight();
		// The pre-translation makes the viewport transform work on coordinates relative to half
		// the width and vp.x of the height.
		matrix.translate(-width * 0.5f,-height * vp.x); 
		vp.buildTransform(matrix,width,height).transformPoint(targetX, targetY,position);
	}
	
	private PointOfInterest findSnap(int x, int y, final int movingFactor) {
		// Search radius is min(width, height) / movingFactor - 1, e.g. 240x320 with factor 4 gives
		// 59.
		return PointOfInterest
				.findNearest(x, y, Math.min(getCanvasWidth(), getCanvasHeight()) / movingFactor - 1, mapLayer.getPaintedPois());
	}
	
	public void moveDirect(int dx, int dy,
			final boolean snappingEnabled, 
			final int movingFactor,
			final MapViewport vp,
			final boolean screenMenu) {
		// Without a screen menu, a hidden indicator is first shown at the center.
		if (!screenMenu && !showIndicator) {
			showIndicator = true;
			resetToCenter();
		}
		moving = true;
		targetX += dx;
		targetY += dy;
		if (snappingEnabled) {
			final PointOfInterest closest = findSnap(targetX, targetY, movingFactor);
			if (closest != null) {
				targetX = closest.getX();
				targetY = closest.getY();
			}
			snapTo(closest);
		}
		boolean posChanged = false;
		// Position is computed before the edge test so that a center jump lands on the cursor's
		// geographic point.
		applyAnchor(vp);
		if (isOutsideX(targetX, dx)) {
			targetX = centerX();
			posChanged = true;
		}
		if (isOutsideY(targetY, dy)) {
			targetY = centerY();
			posChanged = true;
		}
		if (posChanged) {
			vp.center.copyFrom(position);
		}
		// Recomputed after a possible center jump so that position matches the re-centered target.
		applyAnchor(vp);
        dragDx += targetX - anchorX;
        dragDy += targetY - anchorY;
        anchorX = targetX;
        anchorY = targetY;
        // Each move restarts the idle countdown that update uses to hide the indicator.
        idleTicks = 0;
		AppController.getInstance().getTimerQueue().addListener(this);
		            
		repaintCanvas();
	}
	
	private boolean isOutsideX(int x, final int dx) {
		// True only when the coordinate is inside a margin and the movement is not away from that
		// edge, e.g. width 240, margin 38: x 210 with dx 0 gives true.
		return (x < snapMargin && dx <= 0)
				|| (getCanvasWidth() - snapMargin < x && 0 <= dx);
	}
	
	private boolean isOutsideY(int y, final int dy) {
		return (y < snapMargin && dy <= 0)
				|| (getCanvasHeight() - snapMargin < y && 0 <= dy);
	}
	
	public void markDirty() {
		// The flag is always set for consumePoint; the repaint happens only while active.
		if (isActive()) {
			repaintCanvas();
		}
		dirty = true;
	}
	
	public void onHide() {
		if (isActive()) {
			repaintCanvas();
			showIndicator = false;
		}
	}
	
	public int getX() {
		// Target while active, drag anchor otherwise.
		return isActive() ? targetX : anchorX;
	}
	
	public int getY() {
		return isActive() ? targetY : anchorY;
	}

	public long getTime() {
		return 1000;
	}

	public void update() {
		// Pre-increment fires on the third call; while snapped the count keeps growing, so the
		// first tick after the snap clears hides the indicator.
		if (++idleTicks >= 3 && snapped == null) {
			idleTicks = 0;
			AppController.getInstance().getTimerQueue().removeListener(this);
			dragDx = 0;
			dragDy = 0;
			setShowIndicator(false);
			repaintCanvas();
		}
	}
		
	public void startTracking() {
		// Registers only while active with the indicator shown.
		if (isActive() && showIndicator) {
			idleTicks = 0;
			AppController.getInstance().getTimerQueue().addListener(this);
		}
	}
	
	public void restore() {
		paused = false;
		// Ending a move recaptures the anchor at the center.
		if (moving) {
			moving = false;
			saveCenter();
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	/**
	 * @param closest the {@link PointOfInterest} to snap to, or null to clear the snap.
	 */
	public void snapTo(final PointOfInterest closest) {
		// Any new snap discards an original set by setOriginalSnap.
		this.snappedOriginal = null;
		
		if (closest != null) {
            snapped = closest.fill(new LayerPoi());
            // The layer receives its own LayerPoi filled from the same POI, separate from the one
            // kept in snapped.
            mapLayer.selectPoi(closest.fill(new LayerPoi()));
        } else if (snapped!=null){
            snapped=null;
            mapLayer.selectPoi((LayerPoi) null);
        }
	}
	
	public boolean isSnapped() {
		return this.snapped!=null;
	}
	
	/**
	 * For use when you know the original {@link PoiPoint} to which you have snapped to.
	 * 
	 * @param original {@link PoiPoint}
	 */
	public void setOriginalSnap(PoiPoint original) {
		// Does not change the map layer's selection.
		this.snapped=new LayerPoi(original);
		this.snappedOriginal=original;
	}
	
	public LayerPoi getSnapped() {
		return this.snapped;
	}
}
