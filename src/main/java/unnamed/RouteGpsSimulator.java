package unnamed;

public class RouteGpsSimulator extends AbstractRouteGps {
    private final GeoPoint start = new GeoPoint();
    private final GeoPoint end = new GeoPoint();
    private int segmentIndex;
    private GeoPoint[] points;
    private int cursor;
    private long lastReadTime;
    /**
     * Speed is in meters per second: 12 m/s is shown as 12 * 3.6 = 43.2 km/h.
     */
    private float speed = 12;
    private double sectionLength;
    private double distanceFromStartPoint;
    private GeoPoint previousData;

    public RouteGpsSimulator(TripRoute route, IndexedSearch routeSegments) {
        super(route, routeSegments);
    }

    public void speedUp() {
        speed = Math.min(speed + 3, 69); // about 250 km/h max
    }

    public void speedDown() {
        speed = Math.max(0, speed - 3);
    }

    protected void connect() {
        segmentIndex = 0;
        sectionLength = 0;
        distanceFromStartPoint = 0;
        lastReadTime = System.currentTimeMillis();
    }

    protected void disconnect() {
        points = null;
    }

    private void initRouteSegment() {
        bind(segmentIndex);
        final NumericSource iterator = routeSegment.getPoints();
        final int count = routeSegment.getCount();
        final boolean reverse = !getDirection(segmentIndex);
        cursor = 0;
        points = new GeoPoint[count];

        final double[] coords = new double[2]; // reused for every point
        int index = 0;
        while (iterator.isReady()) {
            iterator.process(coords);
            // For reverse travel the array is filled from the end, so points[0] is always where
            // travel starts.
            points[reverse ? count - 1 - index : index] = new GeoPoint(coords[1], coords[0]);
            ++index;
        }

        // The segment needs at least two points, and the first pair becomes the current section.
        start.copyFrom(points[0]);
        end.copyFrom(points[1]);
        // Scaled by 1000 so it can be compared with metersPassed.
        sectionLength = 1000 * GeoMath.distance(start, end);
    }

    protected byte pullGpsData(final PositionState data) throws InterruptedException {
        final long now = System.currentTimeMillis();
        final long timeDelta = now - lastReadTime;
        lastReadTime = now;
        if (points == null) {
            initRouteSegment();
        }

        // At 12 m/s with 750 ms elapsed, this is 12 * 750 / 1000 = 9 meters.
        double metersPassed = speed * timeDelta / 1000;

        if (metersPassed > 0 && points != null) {
            if (metersPassed > sectionLength - distanceFromStartPoint) { // if there are remaining meters on this line segment that must be moved to a new lines' points
                metersPassed -= sectionLength - distanceFromStartPoint; // first, chew off the remaining meters in the current line segment from metersPassed...
                sectionLength = 0; // ...and temporarily set sectionLength to 0.
                distanceFromStartPoint = 0;

                while (metersPassed > sectionLength) { // while we can position in at least one or more new lineSegments
                    metersPassed -= sectionLength; // eat away some meters from the 'start', restricted to max of existing sectionLength

                    start.copyFrom(end);

                    if (++cursor < points.length) {
                        end.copyFrom(points[cursor]);
                    } else {
                        ++segmentIndex;
                        // Wraps to the first segment after the last one, so the route loops, and
                        // each full loop advances the waypoint.
                        segmentIndex %= getCount();

                        initRouteSegment();

                        if (segmentIndex == 0) {
                            nextWaypoint();
                        }
                    }

                    // calculate new section length ('end'-'start')
                    sectionLength = 1000 * GeoMath.distance(start, end);
                }
            }

            // move (metersPassed distance) between 'start' and 'end'.
            distanceFromStartPoint += metersPassed;
        }

        // interpolate between start and end
        double fpLerpFactor = distanceFromStartPoint / sectionLength;
        if (Double.isNaN(fpLerpFactor)) // NaN if sectionLength is 0 (start and end is the same)
        {
            fpLerpFactor = 0.0;
        }

        data.timestamp = now;
        data.position.latitude = start.latitude + (fpLerpFactor * (end.latitude - start.latitude));
        data.position.longitude = start.longitude + (fpLerpFactor * (end.longitude - start.longitude));


        final GeoPoint actualCoordinates = new GeoPoint(data.position);

        // first call: no previous position yet
        if (previousData == null) {
            data.course = GeoMath.bearing(start, end);
        } else {
            // A position almost unchanged from the last one is not reported; after the same pause,
            // 1 is returned instead of 2.
            if (NmeaParser.isNearby(previousData.latitude, previousData.longitude, actualCoordinates.latitude, actualCoordinates.longitude)) {
                Thread.sleep(750);
                return 1; // prune data to avoid the 'just moved position' consequences
            }else {
                data.course = GeoMath.bearing(previousData, actualCoordinates);
            }

        }
        previousData = actualCoordinates;

        data.speed = speed * 3.6f;
        data.satellites = -1;

        long delay = 750;
        // This pause sets the sample rate and becomes most of timeDelta on the next call.
        Thread.sleep(delay);
        return 2;
    }
}
