/*
 * Wraps a computed Route together with a waypoint list, mapping each waypoint to the index of the
 * path entry where it is reached. The constructor builds that offset table from marker entries in
 * trip.paths and then precomputes, per path, the distance to the next intermediate waypoint; the
 * active-interval methods read the list's current and saved indexes against the table. Most other
 * methods delegate straight to the route.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class TripRoute {
    private final WaypointList waypoints;
    private final Route trip;

    private final int[] waypointOffsets;
    private final float[] distancesToNextWaypoint;

    public TripRoute(WaypointList waypoints, Route trip) {
        this.trip = trip;
        this.waypoints = waypoints;
        // With null waypoints both tables stay null, so only the methods that delegate to the
        // route can be used.
        waypointOffsets = waypoints != null ? buildOffsets(waypoints, trip.paths) : null;
        distancesToNextWaypoint = waypoints != null ? computeDistancesToNextWaypoint() : null;
    }

    private static int[] buildOffsets(WaypointList waypoints, VariantValue[][] navigation) {
        int count = navigation.length;
        // Marker entries of type 23 are numbered from the slot after the saved index; while
        // rerouting, the number stored into each entry is one less than its slot.
        int indexDelta = waypoints.isRerouting() ? -1 : 0;
        int nextIndex = waypoints.getSavedIndex() + 1;

        int[] offsets = new int[waypoints.size()];
        offsets[0] = 0;

        for (int i = 0; i < count; i++) {
            VariantValue[] entries = navigation[i];
            if (entries != null) {
                for (int j = 0; j < entries.length; j++) {
                    VariantValue navigationEntry = entries[j];

                    if (navigationEntry.getType() == 23) {
                        navigationEntry.setData(nextIndex + indexDelta);
                        offsets[nextIndex++] = i;
                    }
                }
            }
        }

        // The last slot always points at the final path, overwriting any marker stored there.
        // Example: saved index 0, four waypoints, ten paths, markers at paths 3 and 6 give offsets
        // 0, 3, 6, 9.
        offsets[offsets.length - 1] = count - 1;
        return offsets;
    }

    private float[] computeDistancesToNextWaypoint() {
        float[] distanceToNextWaypointInner = new float[trip.paths.length];
        // Only filled when there is at least one intermediate waypoint; otherwise every entry
        // stays 0.
        if (waypointOffsets.length > 2) {
            int actualWaypointIdx = 1;
            for (int i = 0; i < trip.paths.length; i++) {
                while (actualWaypointIdx < waypointOffsets.length - 1) {
                    // With offsets 0, 3, 6, 9: paths 0-2 get getDistanceAt(i) minus
                    // getDistanceAt(3), path 3 gets 0 and moves on, paths 4-5 measure to path 6,
                    // and paths 6-9 stay 0.
                    if (waypointOffsets[actualWaypointIdx] > i) {
                        distanceToNextWaypointInner[i] = getDistanceAt(i) - getDistanceAt(waypointOffsets[actualWaypointIdx]);
                        break;
                    } else if (waypointOffsets[actualWaypointIdx] == i) {
                        actualWaypointIdx++;
                        break;
                    }
                    actualWaypointIdx++;
                }
            }
        }
        return distanceToNextWaypointInner;
    }

    public float getDistanceToNext(int actualRS) {
        if (actualRS < distancesToNextWaypoint.length) {
            return distancesToNextWaypoint[actualRS];
        }
        return 0;
    }

    public boolean isWaypointSegment(int actualRSIndex) {
        // Only intermediate slots are checked, so the route's first and last path never count as
        // waypoint segments.
        for (int i = 1; i < waypointOffsets.length - 1; i++) {
            if (actualRSIndex == waypointOffsets[i])
                return true;
        }
        return false;
    }

    public BoundingBox getRouteData() {
        return trip.getBbox();
    }

    public int getSegmentCount() {
        return trip.getTravelTime();
    }

    public int getPointCount() {
        return trip.segmentTypes.length;
    }

    public int getSegmentId(int index) {
        return trip.segmentTypes[index];
    }

    public float getDistanceAt(int index) {
        return trip.getLength(index);
    }

    public boolean isSegmentFlagged(int index) {
        return trip.isFlagged(index);
    }

    public VariantValue[] getNavigationEntries(int index) {
        return trip.paths[index];
    }

    public int getDistanceCount() {
        return trip.distances.length;
    }

    public float getElapsedAt(int index) {
        return trip.getDistance(index);
    }

    public int getElapsedCount() {
        return trip.altitudes.length;
    }

    public float getSpeedAt(int index) {
        return trip.getAltitude(index);
    }

    public GeoPoint[] getVisiblePoints() {
        boolean isRerouting = waypoints.isRerouting();
        Vector<MapPoint> points = new Vector<MapPoint>();

        int count = waypoints.size();
        for (int i = 0; i < count; i++) {
            MapPoint point = waypoints.get(i);
            // While rerouting, GpsRecord points are left out of the visible list.
            if (!isRerouting || !(point instanceof GpsRecord))
                points.addElement(point);
        }

        GeoPoint[] result = new GeoPoint[points.size()];
        int i = 0;
        for (Enumeration e = points.elements(); e.hasMoreElements(); i++)
            result[i] = new GeoPoint((MapPoint) e.nextElement());
        return result;
    }

    public void resetNavigation() {
        waypoints.resetToSaved();
    }

    public void recalculate(boolean resetOnOverflow) {
        waypoints.advance(resetOnOverflow, false);
    }

    public boolean hasMoreWaypoints() {
        return waypoints.isAtSavedIndex();
    }

    public boolean isOffRoute() {
        return waypoints.hasUpcomingPoints();
    }

    public int getActiveIntervalStart() {
        int activeWaypoint = waypoints.getCurrentIndex();
        int firstActiveWayPoint = waypoints.getSavedIndex();
        // Start and end bound a half-open range of path indexes for the current waypoint; with
        // offsets 0, 3, 6, 9 and saved index 0, current 1 gives 0 to 4, current 2 gives 4 to 7. At
        // or before the saved index both are 0, so the range is empty.
        return activeWaypoint <= firstActiveWayPoint ? 0 :
                waypointOffsets[activeWaypoint - 1] +
                        (activeWaypoint == firstActiveWayPoint + 1 ? 0 : 1);
    }

    public int getActiveIntervalEnd() {
        int activeWaypoint = waypoints.getCurrentIndex();
        int firstActiveWaypoint = waypoints.getSavedIndex();
        return activeWaypoint <= firstActiveWaypoint ? 0 :
                waypointOffsets[activeWaypoint] + 1;
    }

    public boolean isOnActiveSegment(int index, boolean considerNext) {
        short[] identifiers = trip.segmentTypes;
        int activeIntervalStart = getActiveIntervalStart();
        int activeIntervalEnd = getActiveIntervalEnd();

        // The index is cast to short before comparison with the segment identifiers, so values
        // outside the short range wrap.
        short routeSegmentId = (short) index;
        for (int i = activeIntervalStart; i < activeIntervalEnd; i++) {
            if (routeSegmentId == identifiers[i])
                return true;
        }
        // considerNext also accepts the identifier just past the interval, if that position
        // exists.
        return considerNext && activeIntervalEnd < identifiers.length &&
                identifiers[activeIntervalEnd] == routeSegmentId;
    }

    public Byte getRouteCode() {
        return trip.getGeneralTripType();
    }

    public String getRouteName() {
        return trip.getProviderName();
    }

}
