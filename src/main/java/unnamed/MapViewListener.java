/*
 * A map view, extending StatusListener, that callers can refresh, show, hide or reset. They also
 * hand it a route, search result, marker, overlay or properties through it.
 */
package unnamed;

import java.util.Hashtable;

public interface MapViewListener extends StatusListener {
    void refreshMap();

    void setRoute(RouteTracker tracker);

    void setSearchResult(TripRoute route, IndexedSearch search, NavigationWarningTracker warnings);

    void setProperties(Hashtable properties);

    void show();

    void setMarker(ControlMarker marker);

    void hide();

    void reset();

    void setOverlay(MapJobData overlay);
}
