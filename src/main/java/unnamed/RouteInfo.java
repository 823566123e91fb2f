/*
 * Route identity made of a route id, a route number id and a map index, where -1 means unset, plus
 * the route's points.
 */
package unnamed;

public class RouteInfo {
    public final int routeId;
    public final int routeNumberId;
    public final int mapIndex;
    public final MapPoint[] points;

    public RouteInfo(RouteInfo other) {
        this.routeId = other.routeId;
        this.routeNumberId = other.routeNumberId;
        this.mapIndex = other.mapIndex;
        // Shares the other route's points array instead of copying it.
        this.points = other.points;
    }

    public RouteInfo(MapPoint[] points) {
        this(-1, -1, -1, points);
    }

    public RouteInfo(int routeID, int routeNumberID, int mapIndex, MapPoint[] points) {
        this.routeId = routeID;
        this.routeNumberId = routeNumberID;
        this.mapIndex = mapIndex;
        this.points = points;
    }

    public String toString() {
        return super.toString();
    }

    public boolean matches(ManeuverInfo routeSegment) {
        // && binds tighter than ||: a set routeId must equal the segment width, or a set
        // routeNumberId must equal its height. A route built from points alone therefore never
        // matches.
        return routeId != -1 && routeSegment.getWidth() == routeId || routeNumberId != -1 && routeSegment.getHeight() == routeNumberId;
    }

    public MapPoint[] getPoints() {
        return points;
    }
}
