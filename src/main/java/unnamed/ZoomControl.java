/*
 * Holds the map's current zoom, steps it through the levels in Fonts.distanceScales, and draws the
 * zoom as a glowing label near the bottom-left. Manual zoomIn and zoomOut move one level and also
 * set maxZoom, the ceiling for automatic zoom. applyAutoZoom derives a target from the
 * closest-entry and warning distances and hands it to applyZoomStep, which zooms out at once but
 * zooms in only on every fourth call. updateZoom is the only place currentZoom changes, and it
 * refreshes the label only on a real change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ZoomControl extends CanvasWidget {

	private static final float[] zoomLevels = Fonts.distanceScales;
	
	/**
	 * Zoom level window
	 */
	private static final float minZoom = zoomLevels[1];
	/**
	 * Upper bound for automatic zoom; it starts at the fourth level and is moved by zoomIn and
	 * zoomOut.
	 */
	private float maxZoom = zoomLevels[3];
	
	private double closestEntryDistance;
	private double distanceToWarning;
	
	/** 
	 * Automatic zoom control window
	 * 
	 * AutoZoom frame number
	 */
	private int frameCounter;
	private boolean autoZoom;
	
	/**
	 * Widest label width so far
	 */
	private int maxLabelWidth;
	private String zoomLabel;
	private float currentZoom;
	private long lastChangeTime;

	public ZoomControl(AppCanvas canvas) {
		super(canvas);
	}

	public boolean applyZoom(final float zoom) {
		return updateZoom(zoom);
	}

	void paint(
			final Graphics graphics) {
		if (zoomLabel == null) {
			return;
		}
		int x = 4 + getZoomLevel();
		int y = getCanvasHeight() - 4;
		int textColor = 0;
		int glowColor = 0xFFFFFF;
		// Three XORs swap the two colours, giving white text on a black glow instead of black on
		// white.
		if (isDisplayReady()) {
			textColor ^= glowColor;
			glowColor ^= textColor;
			textColor ^= glowColor;
		}

		graphics.setFont(Fonts.labelFont);
		ImageFactory.drawGlowText(graphics, 
				textColor, 
				glowColor, zoomLabel, x, y, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * 
	 * @param zoom
	 * @return true when zoom level changed
	 */
	private boolean updateZoom(final float zoom) {
		final boolean zoomChanged = zoom != currentZoom;
		currentZoom = zoom;
		if (zoomChanged) {
			updateLabel(currentZoom);
		}
		return zoomChanged;
	}

	public void updateLabel(double zoom) {
		String newZoomString = Messages.formatDistance(zoom);
		// Parentheses mark the label while automatic zoom is on.
		zoomLabel = autoZoom ? '(' + newZoomString + ')' : newZoomString;

		// The width only ever grows, so the bounds always fit the widest label seen so far.
		maxLabelWidth = Math.max(Fonts.labelFont.stringWidth(zoomLabel), maxLabelWidth);
		int height = Fonts.labelFont.getHeight();
		int x = 4 + getZoomLevel();
		int y = getCanvasHeight() - height - 4;
		super.setBounds(x, y, maxLabelWidth, height);
	}

	private boolean applyZoomStep(float zoom) {
		if (!autoZoom) {
			return false;
		}

		// The target is first held between minZoom and the current maxZoom.
		zoom = Math.min(Math.max(minZoom, zoom), maxZoom);
		if (zoom > currentZoom) {
			// increase zoom level every N-th cycle
			frameCounter++;

			// The counter runs 1, 2, 3 and then wraps at 4 to 0, so a larger target is applied on
			// every fourth call while a smaller one is applied at once.
			if (4 == frameCounter) 	{
				frameCounter = 0;
			}

			if (0 == frameCounter % 4) {
				// Targets are snapped to a level; with levels 1, 2, 4 and 8, a target of 3 becomes
				// 4.
				return updateZoom(zoomLevels[findLevelIndex(zoom)]);
			}
		} else if (zoom < currentZoom) {
			return updateZoom(zoomLevels[findLevelIndex(zoom)]);
		}
		return false;
	}

	/** Index of the first level not below the given zoom, or the last index */
	private int findLevelIndex(float zoom) {
		int index = 0;
		while (index + 1 < zoomLevels.length && zoomLevels[index] < zoom) {
			++index;
		}
		return index;
	}

	public float getCurrentZoom() {
		return currentZoom;
	}

	public boolean isAutoZoom() {
		return autoZoom;
	}

	public boolean isAutoZoomDue() {
		// True once five seconds have passed since the last touch while automatic zoom is on.
		return autoZoom && (System.currentTimeMillis() - lastChangeTime) > 5000;
	}

	public void toggleAutoZoom() {
		autoZoom = !autoZoom;
		updateLabel(currentZoom);
	}

	/**
	 * Step to the next lower zoom level.
	 * @return true when zoom is changed, false otherwise
	 */
	public boolean zoomOut() {
		final float nextZoom;
		// Above the top level, zooming out lands on the top level itself. Otherwise it moves one
		// below the first level not under the current zoom, so with levels 1, 2, 4 and 8 either 4
		// or 3 goes to 2, and the lowest level stays where it is.
		if(currentZoom > zoomLevels[zoomLevels.length - 1]) {
			nextZoom = zoomLevels[zoomLevels.length - 1];
		} else {
			final int index = findLevelIndex(currentZoom);
			if(index > 0) {
				nextZoom = zoomLevels[index - 1];
			} else {
				nextZoom = zoomLevels[index];
			}
		}
		
		touch();
		// The manual zoom also becomes the ceiling for automatic zoom, and the frame count
		// restarts.
		maxZoom = nextZoom;
		resetFrame();
		return updateZoom(nextZoom);
	}

	private void resetFrame() {
		frameCounter = 0;
	}

	public boolean zoomIn() {
		// Goes one level above the first level not below the current zoom, capped at the top
		// level.
		int index = findLevelIndex(currentZoom) + 1;
		if(index >= zoomLevels.length) {
			index = zoomLevels.length - 1;
		}
		
		touch();
		maxZoom = zoomLevels[index];
		resetFrame();
		return updateZoom(zoomLevels[index]);
	}

	/**
	 * Set zoom level while clamping zoom to available levels.
	 * @return true when zoom is changed, false otherwise
	 */
	public boolean clampZoom(float zoom) {
		// Values outside the first and last level are clamped to them; values in between are taken
		// as given, not snapped.
		if(zoomLevels[0] > zoom) {
			return updateZoom(zoomLevels[0]);
		}
		
		if(zoomLevels[zoomLevels.length - 1] < zoom) {
			return updateZoom(zoomLevels[zoomLevels.length - 1]);
		}
		
		return updateZoom(zoom);
	}
	
	public boolean isAtMinZoom() {
		return currentZoom == zoomLevels[0];
	}

	public boolean isAtMaxZoom() {
		return currentZoom == zoomLevels[zoomLevels.length - 1];
	}

	public void setAutoZoom(boolean on) {
		autoZoom = on;
	}

	public void touch() {
		lastChangeTime = System.currentTimeMillis();
	}

	public void setClosestEntryDistance(double distance) {
		closestEntryDistance = distance;
	}
	
	public void setDistanceToWarning(double distance) {
		distanceToWarning = distance;
	}

	public boolean applyAutoZoom(float factor) {
		float automaticZoom;

		// A distance counts only when it lies in (0, pi/2]. With neither valid the target is
		// maxZoom, with both valid it is the smaller one, and otherwise it is the valid one; for
		// example 0.2 and 0.5 give 0.2 before scaling by factor.
		if ((closestEntryDistance > Math.PI / 2 || closestEntryDistance <= 0.0)
			&& (distanceToWarning > Math.PI / 2 || distanceToWarning <= 0.0)) {
			automaticZoom = maxZoom;
		} else if (closestEntryDistance <= Math.PI / 2 && closestEntryDistance > 0.0
				&& distanceToWarning <= Math.PI / 2 && distanceToWarning > 0.0) {
			automaticZoom = (float) Math.min(closestEntryDistance, distanceToWarning);
		} else if (closestEntryDistance <= Math.PI / 2 && closestEntryDistance > 0.0) {
			automaticZoom = (float) closestEntryDistance;
		} else {
			automaticZoom = (float) distanceToWarning;
		}

		return applyZoomStep(factor * automaticZoom);
	}

	public void setLabelZoom(double zoom) {
		updateLabel(zoom);
	}

	void onSizeChanged(int aW, int aH) {
		// no-op		
	}
}
