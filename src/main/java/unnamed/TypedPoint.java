/*
 * Pairs an optional MapPoint with an int type. The one-argument constructors set the type to 0 or
 * the point to null.
 */
package unnamed;

public class TypedPoint implements ControlMarker {

	private final MapPoint point;
	private final int type;
	
	public TypedPoint(final MapPoint point) {
		this(point, 0);
	}
	
	public TypedPoint(final int type) {
		this(null, type);
	}
	
	public TypedPoint(final MapPoint point, final int type) {
		this.point = point;
		this.type = type;
	}
	
	public MapPoint getPoint() {
		return this.point;
	}
	
	public int getType() {
		return this.type;
	}
	
}
