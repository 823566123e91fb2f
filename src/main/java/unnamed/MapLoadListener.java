/*
 * Reacts to map loading for a RouteController. Before a map arrives it frees memory; once the map
 * arrives it caches it and installs a route tracker; when loading stops it refreshes the view. All
 * controller state is reached through RouteController's static accessors. The tile cache is
 * written only while the job scheduler is held, and the tracker is replaced only inside the
 * controller's lock. onResult, onStart and onDone do nothing.
 */
package unnamed;

import java.util.Hashtable;

class MapLoadListener implements MapListener {

    private final RouteController controller;

    MapLoadListener(RouteController controller) {
        this.controller = controller;
    }

    public void onResult(PropertyBag parameters, PropertyBag descriptions, PointList waypoints) {
    }

    public void onProgress(int mapSize, Object descriptor) {

        // Asks for one and a half times the map size in free memory: a map of 200000 needs 300000.
        int requiredMemory = 3 * mapSize / 2;

        // Release cached data until there is room for the incoming map
        while (requiredMemory > Runtime.getRuntime()
                .freeMemory()) {
            // Each successful eviction near the incoming tile is followed by a collection and a
            // new check. When nothing can be evicted, a NavigationWarningTracker is dropped and
            // the loop ends after one more collection, even if memory is still short.
            if (RouteController.getTileCache(controller)
                    .evictNear((QuadTileKey) descriptor)) {
                System.gc();
            } else {
                synchronized (RouteController.getLock(controller)) {
                    if (RouteController.getTracker(controller) instanceof NavigationWarningTracker)
                        RouteController.setTracker(controller, null);
                }
                System.gc();
                break;
            }
        }

        MapViewListener l = RouteController.getView(controller);
        MapState map = RouteController.getSettings(controller);
        if (l != null && map != null) {
            // The status shows the current map name followed by message 740.
            StringBuffer sb = new StringBuffer(map.getName());
            sb.append(',')
                    .append(' ');
            sb.append(Messages.get(740));
            l.showStatus(sb.toString());
        }
    }

    public void onStart() {
    }

    public void onMap(MapState map, Object descriptor) {
        try {
            // If the wait is interrupted the map is not cached, but the tracker below is still
            // set.
            RouteController.getJobScheduler(controller)
                    .acquire();
            try {
                if (descriptor instanceof QuadTileKey)
                    RouteController.getTileCache(controller)
                            .put(map, (QuadTileKey) descriptor);
            } finally {
                RouteController.getJobScheduler(controller)
                        .release();
            }
        } catch (InterruptedException exc) {
        }

        final MapViewListener l = RouteController.getView(controller);

        synchronized (RouteController.getLock(controller)) {
            // A tracker other than a NavigationWarningTracker is kept; otherwise a new
            // RouteTracker with the controller's tracker settings replaces it, and the result goes
            // to the view.
            if (RouteController.getTracker(controller) == null
                    || RouteController.getTracker(controller) instanceof NavigationWarningTracker)
                RouteController.setTracker(controller, new RouteTracker(controller,
                        RouteController.getTrackerSettings(controller)));

            if (l != null) {
                l.setRoute(RouteController.getTracker(controller));
            }
        }
    }

    public void onStop() {
        final MapViewListener l = RouteController.getView(controller);
        if (l != null) {
            // The zoom is set to 0 and the view reset only when the zoom still equals the default;
            // the map is refreshed in either case.
            if (RouteController.getCurrentZoom(controller) == RouteController.getDefaultZoom(controller)) {
                RouteController.setCurrentZoom(controller, 0);
                l.reset();
            }

            l.refreshMap();

            // The view receives a one-entry table whose NEW_MAP key carries an empty value.
            final Hashtable infoTable = new Hashtable(1);
            infoTable.put("NEW_MAP", "");
            l.setProperties(infoTable);
        }
    }

    public void onDone() {
    }
}
