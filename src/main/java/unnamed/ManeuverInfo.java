package unnamed;

public final class ManeuverInfo extends LazyRecord {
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
		ensureLoaded();
		return startX;
	}
	
	public short getStartY() {
		ensureLoaded();
		return startY;
	}
	
	public int getWidth() {
		ensureLoaded();
		return width;
	}

	public int getHeight() {
		ensureLoaded();
		return height;
	}

	public boolean isActive() {
		ensureLoaded();
		return (type == 1) || (type == -1);
	}
	
	public boolean isCombined() {
		ensureLoaded();
		return (type != -2) && ((type == 0) || (type == 1));
	}

	public boolean isPrimary() {
		ensureLoaded();
		return present;
	}
	
	public boolean isEnabled() {
		ensureLoaded();
		return enabled;
	}
	
	public boolean isFlagged() {
		return (flags & 2) != 0;
	}
	
	public NumericSource createPainter() {
		ensureLoaded();

		// without a ratio the fallback painter is used
		boolean fallback = Float.isNaN(ratio);
		if (fallback) {
			return createFallbackPainter();
		}

		return new RatioSource(ratio, data, heading, offset);
	}

	private NumericSource createFallbackPainter() {
		return new CoordinateDecoder(heading, offset, data);
	}
}
