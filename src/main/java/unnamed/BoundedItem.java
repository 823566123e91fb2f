/*
 * Holds a name and a point, and when a bounding box is chosen it passes that point to the box's
 * setPoint.
 */
package unnamed;

public class BoundedItem implements Callback {
	String name;
	final GeoPoint bounds = new GeoPoint();

	public void onChosen(BoundingBox answer) {
		answer.setPoint(bounds);
	}

	public String getName() {
		return name;
	}

	public GeoPoint getBounds() {
		return bounds;
	}

}
