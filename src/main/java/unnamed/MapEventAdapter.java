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
            this.owner.jobScheduler.acquire();
            try {
                this.owner.backgroundMap = null;
            } finally {
                this.owner.jobScheduler.release();
            }
        } catch (InterruptedException e) {
        }
    }

    public void onStart() {
        MapViewListener view = this.owner.mapView;
        if (view != null) {
            view.clear2();
        }
    }

    public void onMap(MapState map, Object descriptor) {
        try {
            this.owner.jobScheduler.acquire();
            try {
                this.owner.backgroundMap = map;
            } finally {
                this.owner.jobScheduler.release();
            }
        } catch (InterruptedException e) {
        }
    }

    public void onStop() {
        MapViewListener view = this.owner.mapView;
        if (view != null) {
            view.clear2();
        }
    }

    public void onDone() {
    }
}
