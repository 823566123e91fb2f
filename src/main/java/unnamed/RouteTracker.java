/*
 * Matches each position fix to the nearest segment of a route, then reports the snapped point,
 * street label and speed limits. update guards against overlapping calls, picks the map data for
 * the fix, and hands off to updatePosition, which searches segments near the observer. Each
 * visited segment has the observer projected onto its polyline in local metres, plus a penalty for
 * heading mismatch, and the lowest score is kept. fillOutputPosition then decides whether the fix
 * is on or off route, refreshes the label when the nearest segment changes, and writes the snapped
 * or raw position. routeData, routePoint, observerPosition and pointBuffer are scratch buffers
 * that every segment lookup overwrites, so these steps must run in this order, one update at a
 * time.
 */
package unnamed;

public class RouteTracker implements PaintableLayer
{
    /**
     * Metres per degree of latitude; metres per degree of longitude depend on latitude and are
     * recomputed for each fix.
     */
    private static final double DEGREES_TO_METERS =
        1000D * DegreeLengths.getKmPerDegreeLatitude();
    protected RouteProvider currentMap;
    protected IndexedSearch currentRoute;
    protected final ManeuverInfo routeData;
    protected final double routePoint[];
    protected final GeoPoint observerPosition;
    protected final GeoPoint closestPosition;
    private final double pointBuffer[];
    private volatile LabelSink listener;
    /**
     * Segment last reported as on route, or -1 when off route; the label is refreshed only when
     * this value changes.
     */
    protected int nearestSegment;
    /**
     * Best segment of the current search, or -1 until some visited segment scores.
     */
    protected int routeIndex;
    protected double segmentAngle;
    /**
     * Best score so far: squared distance in metres plus the heading penalty. It starts at
     * positive infinity.
     */
    protected double minDistanceSq;
    private double observerLatitude;
    private double observerLongitude;
    private double longitudeDegreeMeters;
    protected float observerCourse;
    protected float currentCourse;
    private RouteService routeService;
    private final RouteDataSource routeDataSource;
    private final SpeedLimitNotifier speedLimitNotifier;
    /**
     * Set while an update runs, so a concurrent call returns at once instead of waiting; it is
     * checked and set under lock.
     */
    private volatile boolean busy;
    private Object lock;
    protected MapState mapSource;

    public RouteTracker(RouteService routeservice, RouteDataSource route)
    {
        nearestSegment = -1;
        lock = new Object();
        routeService = routeservice;
        routeDataSource = route;
        speedLimitNotifier = new SpeedLimitNotifier(route.getRouteSummary());
        routeData = new ManeuverInfo();
        routePoint = new double[2];
        observerPosition = new GeoPoint();
        closestPosition = new GeoPoint();
        pointBuffer = new double[2];
    }

    protected final void updatePosition(GeoPoint gp, float course,
                                        float speed)
    {
        // Resets the best-match state, so a fix with no nearby segments keeps routeIndex at -1 and
        // the score infinite, which fillOutputPosition treats as off route.
        routeIndex = -1;
        segmentAngle = Double.NaN;
        minDistanceSq = Double.POSITIVE_INFINITY;
        closestPosition.clear();
        observerLatitude = gp.latitude;
        observerLongitude = gp.longitude;
        // Metres per degree of longitude at this fix's latitude, used to turn longitude offsets
        // into metres throughout this search.
        longitudeDegreeMeters = 1000.0D * DegreeLengths
                .getKmPerDegreeLongitude(observerLatitude);
        currentCourse = course;
        MapState mi = mapSource;
        if(mi != null)
        {
            currentMap = mi.getRouteLayers();
            currentRoute = currentMap.getLayer();
            refreshRoute();
            // The search leaves routeData holding the last segment visited, not the best one, so
            // routeData is reloaded with routeIndex before speed-limit segments are requested.
            if(routeIndex != -1)
            {
                // The lookup counts as forward when there is no course, or when cos of the
                // relative angle is at least 0 (heading within 90 degrees of the segment
                // direction); routeData.isActive() also forces a forward lookup.
                boolean forward =
                    Double.isNaN(segmentAngle) || Math.cos(segmentAngle) >= 0.0D;
                currentRoute.put(routeIndex, routeData);
                checkSpeedLimits(speed,
                        mi.findRouteSegments(routeIndex, routeData.isActive() || forward));
            }
        }
    }

    protected final void visitNearby(PaintableLayer visitor)
    {
        BoundingBox b = new BoundingBox();
        // The box is built around the observer with 0.125 passed to setAround. The search gets its
        // own ManeuverInfo so that routeData stays free for iteratorAt.
        b.setAround(observerLatitude, observerLongitude, 0.125D);
        currentRoute.search(b, visitor, new ManeuverInfo());
    }

    protected void refreshRoute()
    {
        visitNearby(this);
    }

    /**
     * Scores every segment the search reports and always returns true, so the search continues
     * through all candidates.
     */
    public boolean visit(Callback element, int hint)
    {
        checkSegment(hint, false);
        return true;
    }

    private boolean checkSegment(int segmentIndex, boolean forward)
    {
        NumericSource source = iteratorAt(segmentIndex);
        // distanceTo must run before getRelativeAngle, because it fills routePoint with the vector
        // of the best sub-segment, which the angle is computed from.
        double distanceSq = distanceTo(source);
        double segmentAngle = getRelativeAngle();
        if(!Double.isNaN(segmentAngle))
        {
            double sinAngle = Math.sin(segmentAngle);
            // Heading penalty of 2025 times sin squared: a segment parallel or opposite to the
            // course adds nothing, while one at right angles adds 2025. A slightly farther aligned
            // segment can therefore beat a closer crossing one.
            distanceSq += 2025D * (sinAngle * sinAngle);
        }
        // Because of <=, a later segment wins ties. The snapped point is copied from
        // observerPosition, which distanceTo has just filled.
        if(distanceSq <= minDistanceSq)
        {
            minDistanceSq = distanceSq;
            closestPosition.copyFrom(observerPosition);
            routeIndex = segmentIndex;
            this.segmentAngle = segmentAngle;
        }
        return forward && distanceSq <= 400D;
    }

    protected final double distanceTo(NumericSource source)
    {
        return closestDistanceSq(source, observerLatitude, observerLongitude,
                                 longitudeDegreeMeters, routePoint,
                                 observerPosition, null);
    }

    protected final boolean fillOutputPosition(GeoPoint position,
                                               GeoPoint destination)
    {
        // 3600 is compared with the penalised squared score. Off route therefore means more than
        // 60 m away when the heading matches, and a shorter distance when it does not.
        boolean outOfRoute = minDistanceSq > 3600D;
        if(outOfRoute)
            nearestSegment = -1;
        else
        if(nearestSegment != routeIndex)
        {
            nearestSegment = routeIndex;
            // Reloads routeData for the new segment because the search overwrote it, then rebuilds
            // the label from that data.
            currentRoute.put(routeIndex, routeData);
            updateRouteName();
        }
        // The output gets the snapped point only when a segment matched and the fix is on route;
        // otherwise the raw fix is copied through.
        if(destination != null)
            if(routeIndex != -1 && !outOfRoute)
                destination.copyFrom(closestPosition);
            else
                destination.copyFrom(position);
        return outOfRoute;
    }

    private void updateRouteName()
    {
        String s = buildRouteName();
        LabelSink dest = listener;
        if(dest != null)
            dest.onText(s);
    }

    private String buildRouteName()
    {
        String s;
        // These two values are used as string ids: a name id of -1 means there is no label, and
        // the method returns null.
        int nameId = routeData.getWidth();
        int numberId = routeData.getHeight();
        if(nameId == -1)
            s = null;
        else
        {
            String name = currentMap.getStyle().valueAt(nameId);
            String number = currentMap.getConfig().valueAt(numberId);
            StringBuffer nameBuffer = new StringBuffer(name);
            StringBuffer numberBuffer = new StringBuffer();
            // With name "Main" and number "A1/E5/E7", the result is "Main (A1 [E5 - E7])". With an
            // empty name it is "A1 [E5 - E7]", and a single component "A1" gives "Main (A1)".
            String components[] = TextUtils.split(number, '/');
            int numComponents = components.length;
            if(numComponents >= 1)
                numberBuffer.append(components[0]);
            if(numComponents > 1)
            {
                numberBuffer.append(' ').append('[');
                for(int i = 1; i < numComponents; i++)
                {
                    numberBuffer.append(components[i]);
                    if(i < numComponents - 1)
                        numberBuffer.append(" - ");
                }

                numberBuffer.append(']');
            }
            if(numberBuffer.length() != 0)
                if(nameBuffer.length() != 0)
                    nameBuffer.append(" (").append(numberBuffer.toString())
                        .append(")");
                else
                    nameBuffer.append(numberBuffer.toString());
            s = nameBuffer.toString();
        }
        return s;
    }

    public void update(GeoPoint gp, float course, float speed, GeoPoint output)
    {
        // Only the flag check and set are synchronized, and the work runs outside the lock; a call
        // that arrives while busy returns without touching output.
        Object obj = lock;
        synchronized(obj)
        {
            if(busy)
                return;
            busy = true;
        }
        // updateMapCenter must come first because updatePosition reads mapSource; observerCourse
        // is stored only after the output is filled.
        updateMapCenter(gp);
        updatePosition(gp, course, speed);
        fillOutputPosition(gp, output);
        observerCourse = course;
        obj = lock;
        synchronized(obj)
        {
            busy = false;
        }
    }

    private void updateMapCenter(GeoPoint gp)
    {
        MapState mi = mapSource;
        GeoPoint center;
        // Keeps the current map state while the fix is within 1.0 of its centre by
        // GeoMath.distance, and otherwise asks the route service again. If that service yields
        // null, updatePosition skips matching.
        if(mi != null &&
                (center = mi.getCenterPoint()) != null &&
                GeoMath.distance(gp, center) < 1.0D)
            return;
        mapSource = routeService.getRouteFor(gp);
    }

    public final void setListener(LabelSink listener)
    {
        this.listener = listener;
    }

    public final LabelSink getListener()
    {
        return listener;
    }

    /**
     * Loads the segment into the shared routeData and returns its point source, so each call
     * overwrites the data behind any earlier result.
     */
    protected final NumericSource iteratorAt(int segmentIndex)
    {
        currentRoute.put(segmentIndex, routeData);
        return routeData.getPoints();
    }

    /**
     * Variant for a caller-supplied position: it computes the longitude scale at that latitude,
     * writes the best sub-segment's vector into delta and writes that sub-segment's nearer
     * endpoint into closest.
     */
    protected final double closestDistance(NumericSource source,
                                           GeoPoint position, double delta[],
                                           GeoPoint closest)
    {
        double latitude = position.latitude;
        double longitudeDegreeMeters = 1000.0D * DegreeLengths
            .getKmPerDegreeLongitude(latitude);

        return closestDistanceSq(source, latitude, position.longitude,
                                 longitudeDegreeMeters, delta, null, closest);
    }

    /**
     * Walks the polyline in metres relative to the observer, with x east from longitude and y
     * north from latitude. For each sub-segment it finds the point nearest the origin and keeps
     * the minimum squared distance. Optional outputs: position gets the projected point,
     * closestPoint gets the nearer endpoint and delta gets the sub-segment vector. The result is
     * positive infinity when fewer than two points are read.
     */
    private double closestDistanceSq(NumericSource source,
                                     double observerLatitude,
                                     double observerLongitude,
                                     double longitudeDegreeSizeMeters,
                                     double delta[], GeoPoint position,
                                     GeoPoint closestPoint)
    {
        boolean findVertex = closestPoint != null;
        double closestLongitude = findVertex ? closestPoint.longitude : 0.0D;
        double closestLatitude = findVertex ? closestPoint.latitude : 0.0D;
        boolean findPoint = position != null;
        double longitude = findPoint ? position.longitude : 0.0D;
        double latitude = findPoint ? position.latitude : 0.0D;
        double distanceSq = Double.POSITIVE_INFINITY;
        boolean firstPoint = true;
        double p1Y = 0.0D;
        double p1X = 0.0D;
        while(source.isReady()) 
        {
            source.process(pointBuffer);
            double pointLongitude = pointBuffer[0];
            double pointLatitude = pointBuffer[1];
            double pointDeltaLongitude = pointLongitude - observerLongitude;
            double pointDeltaLatitude = pointLatitude - observerLatitude;
            // If the first point is more than 1 away in squared degree distance, the whole
            // polyline is skipped and infinity is returned; later points are never tested this
            // way.
            if(firstPoint &&
                    1.0D < pointDeltaLongitude * pointDeltaLongitude +
                    pointDeltaLatitude * pointDeltaLatitude)
                break;
            double p2X = pointDeltaLongitude * longitudeDegreeSizeMeters;
            double p2Y = pointDeltaLatitude * DEGREES_TO_METERS;
            if(firstPoint)
            {
                firstPoint = false;
            } else
            {
                double segmentVectorLongitude = p2X - p1X;
                double segmentVectorLatitude = p2Y - p1Y;
                double closestVertexLongitude;
                double closestVertexLatitude;
                // A zero-length sub-segment collapses to its start point, which avoids dividing by
                // zero.
                if(segmentVectorLongitude == 0.0D &&
                        segmentVectorLatitude == 0.0D)
                {
                    closestVertexLongitude = p1X;
                    closestVertexLatitude = p1Y;
                } else
                {
                    // The projection factor is clamped to the range 0 to 1 without a division
                    // test: dot is floored at 0, and using max of |v|² and dot as the normalizer
                    // caps the ratio at 1. For example, p1=(0,-10) and p2=(0,10) give v=(0,20),
                    // dot 200, normalizer 400, closest point (0,0) and distance 0; p1=(0,10) and
                    // p2=(0,20) give dot 0, closest point p1 and distance 100.
                    double dotProduct =
                        Math.max(-(p1X * segmentVectorLongitude +
                                   p1Y * segmentVectorLatitude), 0.0D);
                    double normalizer = Math.max(segmentVectorLongitude *
                                                 segmentVectorLongitude +
                                                 segmentVectorLatitude *
                                                 segmentVectorLatitude,
                                                 dotProduct);
                    closestVertexLongitude =
                        p1X + (segmentVectorLongitude * dotProduct) / normalizer;
                    closestVertexLatitude =
                        p1Y + (segmentVectorLatitude * dotProduct) / normalizer;
                }
                double distanceToClosestVertexSq = closestVertexLongitude *
                                                   closestVertexLongitude +
                                                   closestVertexLatitude *
                                                   closestVertexLatitude;
                // Because of <=, a later sub-segment wins ties, and all outputs describe the
                // sub-segment that set the current minimum.
                if(distanceToClosestVertexSq <= distanceSq)
                {
                    distanceSq = distanceToClosestVertexSq;
                    if(findPoint)
                    {
                        longitude = observerLongitude +
                                    closestVertexLongitude / longitudeDegreeSizeMeters;
                        latitude = observerLatitude +
                                   closestVertexLatitude / DEGREES_TO_METERS;
                    }
                    if(findVertex)
                    {
                        double closestLongitudeMeters;
                        double closestLatitudeMeters;
                        // The reported vertex is whichever endpoint of this sub-segment lies
                        // nearer the observer, converted back to degrees.
                        if(p1X * p1X + p1Y * p1Y > p2X * p2X + p2Y * p2Y)
                        {
                            closestLongitudeMeters = p2X;
                            closestLatitudeMeters = p2Y;
                        } else
                        {
                            closestLongitudeMeters = p1X;
                            closestLatitudeMeters = p1Y;
                        }
                        closestLongitude = observerLongitude +
                                           closestLongitudeMeters /
                                           longitudeDegreeSizeMeters;
                        closestLatitude = observerLatitude +
                                          closestLatitudeMeters / DEGREES_TO_METERS;
                    }
                    if(delta != null)
                    {
                        delta[0] = segmentVectorLongitude;
                        delta[1] = segmentVectorLatitude;
                    }
                }
            }
            // The current point becomes the start of the next sub-segment.
            p1X = p2X;
            p1Y = p2Y;
        }
        if(findVertex)
        {
            closestPoint.longitude = closestLongitude;
            closestPoint.latitude = closestLatitude;
        }
        if(findPoint)
        {
            position.longitude = longitude;
            position.latitude = latitude;
        }
        return distanceSq;
    }

    public float getCourse()
    {
        return observerCourse;
    }

    private void applySpeedLimit(ImageProperties rsm, int speed)
    {
        // The volatile listener is read once. With no listener nothing happens at all, not even a
        // reset of the notifier.
        LabelSink listener = this.listener;
        if(listener != null)
            if(rsm != null)
                speedLimitNotifier.update(rsm, speed, listener);
            else
            {
                speedLimitNotifier.reset();
                listener.onItem(null);
            }
    }

    private void checkSpeedLimits(float speed, int rsMetadataIds[])
    {
        if(rsMetadataIds != null)
        {
            // Only metadata of type 1 is applied, each entry in array order. A null array clears
            // the limit, but an array with no type-1 entry leaves the previous limit in place.
            for(int i = 0; i < rsMetadataIds.length; i++)
            {
                int indx = rsMetadataIds[i];
                ImageProperties rsm = routeDataSource.getTurn(indx);
                if(rsm != null)
                    switch(rsm.getType())
                    {
                    case 1:
                        applySpeedLimit(rsm, (int)speed);
                        break;
                    }
            }
        } else
        {
            clearSpeedLimit();
        }
    }

    private void clearSpeedLimit()
    {
        applySpeedLimit((ImageProperties)null, 0);
    }

    /**
     * A NaN course gives NaN, which checkSegment treats as no heading penalty and updatePosition
     * treats as forward.
     */
    protected final double getRelativeAngle()
    {
        return Float.isNaN(currentCourse) ? Double.NaN :
            currentCourse - getObserverAngle();
    }

    protected final double getObserverAngle()
    {
        // Direction of the vector in routePoint, with its east component as the first atan2
        // argument and its north component as the second.
        return MathUtil.atan2(routePoint[0], routePoint[1]);
    }
}
