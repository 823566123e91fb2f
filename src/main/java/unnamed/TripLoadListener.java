/*
 * Handles trip loading for a RouteController. onResult stores the trip descriptions and, for a
 * single trip, its trip.ops properties; for several trips it gives the view an overlay built from
 * the results and waypoints. onProgress drops the current route map and frees memory before the
 * map arrives. onMap fills in a missing center point, installs the map and then hands it to
 * startRouteLoaded. Both map updates happen while holding the job scheduler, and onStart and
 * onStop only refresh the view.
 */
package unnamed;

class TripLoadListener implements MapListener {

    private final RouteController controller;

    TripLoadListener(RouteController controller) {
        this.controller = controller;
    }

    public void onResult(PropertyBag parameters, PropertyBag descriptions, PointList waypoints) {
        final int mapsCount = parameters.getInteger("nr_trips");

        // Entry 0 of the descriptions is stored whatever the trip count.
        controller.setTripDescriptions((PropertyBag) descriptions.getObject("0"));

        if (mapsCount == 1) {
            PropertyBag specificProperties = null;

            // Properties come from entry 0 of specific_prop; without that key, null is passed on.
            if (parameters.containsKey("specific_prop"))
                specificProperties = (PropertyBag) ((PropertyBag) parameters.getObject("specific_prop")).getObject("0");

            controller.setTripProperties((specificProperties != null) ? specificProperties.getProperties("trip.ops") : null);
        } else {

            final MapViewListener l = RouteController.getView(controller);

            if (l != null) {
                // No overlay is built when there is no view.
                l.setOverlay(new MapJobData(mapsCount, descriptions,
                        parameters, new WaypointList(waypoints), RouteController.getRouteConfig(controller)));
            }
        }
    }

    public void onProgress(int mapSize, Object descriptor) {

        // clearAll runs only when a route map is present, and before the scheduler is acquired.
        if (RouteController.hasRouteMap(controller))
            controller.clearAll();

        try {
            RouteController.getJobScheduler(controller)
                    .acquire();
            try {
                // Releasing the old map and collecting first lets freeMemory reflect what the new
                // map can use.
                RouteController.setRouteMap(controller, null);
                System.gc();

                final long freeMemory = Runtime.getRuntime()
                        .freeMemory();
                // If less than 50000 would remain after the map, the background map is cleared as
                // well: with 120000 free and a map of 80000 the margin is 40000, so it is cleared.
                if (freeMemory - mapSize < 50000) {
                    controller.clearBackgroundMap();
                }
            } finally {
                RouteController.getJobScheduler(controller)
                        .release();
            }
        } catch (InterruptedException exc) {
        }

        // The load step is set even when the scheduler wait was interrupted and nothing was freed.
        RouteController.setLoadStep(controller, 1);

        MapViewListener l = RouteController.getView(controller);
        MapState map = RouteController.getSettings(controller);
        // Message 785 is shown for a neighbourhood map and 786 otherwise, including when there is
        // no current map.
        if (l != null)
            l.showStatus(Messages
                    .get(map != null && map.isNeighbourhood() ? 785 : 786));
    }

    public void onStart() {
        MapViewListener l = RouteController.getView(controller);
        if (l != null)
            l.refreshMap();
    }

    public void onMap(MapState map, Object descriptor) {

        try {
            RouteController.getJobScheduler(controller)
                    .acquire();
            try {

                // A missing center is taken from the midpoint of the route layer root's bounds.
                if (map.getCenterPoint() == null) {
                    GeoPoint centerPoint = new GeoPoint();
                    map.getRouteLayerRoot()
                            .toCenter(centerPoint);
                    map.setCenterPoint(centerPoint);
                }

                RouteController.setRouteMap(controller, map);
            } finally {
                RouteController.getJobScheduler(controller)
                        .release();
            }
        } catch (InterruptedException exc) {
        }

        // Runs even if the scheduler wait was interrupted and the map was not installed; the cast
        // requires descriptor to be a WaypointList or null.
        RouteController.startRouteLoaded(controller, map, (WaypointList) descriptor);
    }

    public void onStop() {
        MapViewListener l = RouteController.getView(controller);
        if (l != null)
            l.refreshMap();
    }

    public void onDone() {
    }
}
