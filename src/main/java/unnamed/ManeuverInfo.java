/*
 * Exposes a shape's maneuver fields through getters, each of which calls refresh() before reading
 * its field, except isFlagged, which tests bit 2 of flags directly. getPoints picks the point
 * source: a CoordinateDecoder from heading, count and data when ratio is NaN, otherwise a
 * RatioSource also given the ratio.
 */
package unnamed;

public final class ManeuverInfo extends BoundedShape {
	int type;
	short startX;
	short startY;
	
	short flags;

	int width;
	int height;
	
	boolean present;
	
	boolean enabled;
	
	int heading;
	
	float ratio;
	
	public short getStartX() {
		refresh();
		return startX;
	}
	
	public short getStartY() {
		refresh();
		return startY;
	}
	
	public int getWidth() {
		refresh();
		return width;
	}

	public int getHeight() {
		refresh();
		return height;
	}

	public boolean isActive() {
		refresh();
		return (type == 1) || (type == -1);
	}
	
	public boolean isCombined() {
		refresh();
		// The result is true only for type 0 or type 1.
		return (type != -2) && ((type == 0) || (type == 1));
	}

	public boolean isPrimary() {
		refresh();
		return present;
	}
	
	public boolean isEnabled() {
		refresh();
		return enabled;
	}
	
	public boolean isFlagged() {
		return (flags & 2) != 0;
	}
	
	public NumericSource getPoints() {
		refresh();

		// without a ratio the fallback painter is used
		boolean fallback = Float.isNaN(ratio);
		if (fallback) {
			return createFallbackPainter();
		}

		return new RatioSource(ratio, data, heading, count);
	}

	private NumericSource createFallbackPainter() {
		return new CoordinateDecoder(heading, count, data);
	}
}
