package unnamed;

/**
 * Location point together with the action to be
 * taken when this point is activated.
 */
public class ActionPoint implements ControlMarker {
    /** The action for this point. */
    private final int action;

    /** The point. */
    private final MapPoint point;

    /**
     * Create a point.
     *
     * @param action the action for the point
     * @param point the location
     */
    public ActionPoint(final int action, final MapPoint point) {
        // Both values are stored as given, with no check; a null point is kept as it is and
        // returned by getPoint.
        super();
        this.action = action;
        this.point = point;
    }

    /**
     * Return the action for the point.
     *
     * @return the action that may be performed on the point
     */
    public int getAction() {
        return action;
    }

    /**
     * Return the location of the point
     *
     * @return the location associated with this control point
     */
    public MapPoint getPoint() {
        return point;
    }
}
