/*
 * Relays map-loading events to a RouteController. onMap stores the delivered map as the background
 * map and onProgress clears it, both while holding the controller's job scheduler. onStart and
 * onStop refresh the view when one is set, and the remaining callbacks ignore their events.
 */
package unnamed;

class MapEventAdapter implements MapListener {
    private final RouteController owner;

    MapEventAdapter(RouteController owner) {
        this.owner = owner;
    }

    public void onResult(PropertyBag parameters, PropertyBag descriptions, PointList waypoints) {
    }

    public void onProgress(int mapSize, Object decriptor) {
        try {
            // release sits in finally, so the scheduler is freed even if setting the map throws.
            // An interrupt while acquiring skips the change entirely.
            RouteController.getJobScheduler(this.owner).acquire();
            try {
                RouteController.setBackgroundMap(this.owner, null);
            } finally {
                RouteController.getJobScheduler(this.owner).release();
            }
        } catch (InterruptedException e) {
        }
    }

    public void onStart() {
        MapViewListener view = RouteController.getView(this.owner);
        if (view != null) {
            view.refreshMap();
        }
    }

    public void onMap(MapState map, Object descriptor) {
        try {
            RouteController.getJobScheduler(this.owner).acquire();
            try {
                RouteController.setBackgroundMap(this.owner, map);
            } finally {
                RouteController.getJobScheduler(this.owner).release();
            }
        } catch (InterruptedException e) {
        }
    }

    public void onStop() {
        MapViewListener view = RouteController.getView(this.owner);
        if (view != null) {
            view.refreshMap();
        }
    }

    public void onDone() {
    }
}
