/*
 * Decides whether a new route may be computed for an observer who has left the route.
 * shouldReroute first runs the cooldown check, which updates counters and timestamps, and only
 * then applies the flags: manual allows rerouting anywhere, enabled only inside the home-country
 * border. offRouteState is null, true or false. While it is false, rerouting waits until
 * distanceBeforeReroute has been travelled, measured between successive observer positions.
 */
package unnamed;

public class ReroutingGuard {
    private long rerouteCooldown;
    private int rerouteCount;
    private long lastRerouteTime;
    private final boolean fastRerouting;
    private double distanceBeforeReroute;
    private GeoPoint pendingPosition;
    private Boolean offRouteState = null;
    private boolean enabled;
    private boolean manual;
    private final CountryBorder homeCountryBorder;

    public ReroutingGuard(boolean fastReroutingEnabled, CountryBorder homeCountryBorder) {
        this.fastRerouting = fastReroutingEnabled;
        this.homeCountryBorder = homeCountryBorder;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean enabled) {
        this.manual = enabled;
    }

    public boolean shouldReroute(double distanceFromRoute, GeoPoint observer) {
        // Because of short-circuiting, passesCooldown runs on every call and may advance
        // rerouteCount and lastRerouteTime even when the flags then refuse.
        return passesCooldown(distanceFromRoute, observer) &&
                (manual || (enabled && homeCountryBorder.containsPoint(observer)));
    }

    private boolean passesCooldown(double distanceFromRoute, GeoPoint observer) {

        // Fast rerouting skips the distance wait, the threshold of 70 and the cooldown.
        if (fastRerouting) {
            return true;
        }

        if (offRouteState != null) {
            // Hold rerouting back until the required distance has been travelled
            if (!offRouteState && (pendingPosition == null || distanceBeforeReroute > 0)) {
                if (pendingPosition == null) {
                    pendingPosition = new GeoPoint(observer);
                } else {
                    // Each call subtracts the distance moved since the previous position. With a
                    // budget of 500 and steps of 200, three subtracting calls follow the recording
                    // one, and only the fifth call gets past.
                    distanceBeforeReroute -= GeoMath.distance(pendingPosition, observer);
                    pendingPosition.copyFrom(observer);
                }
                return false;
            }
            pendingPosition = null;
        }

        // Distances from the route up to 70 never trigger rerouting.
        if (distanceFromRoute <= 70) {
            return false;
        }

        final long now = System.currentTimeMillis();
        final long timeFromLastRerouting = now - this.lastRerouteTime;

        if (timeFromLastRerouting <= this.rerouteCooldown) {
            return false;
        }

        // Reroutes less than five minutes apart raise rerouteCount, five to ten minutes apart
        // lower it, and ten minutes or more clear it.
        if (timeFromLastRerouting < 5 * 60 * 1000) {
            rerouteCount++;
        } else if (timeFromLastRerouting < 10 * 60 * 1000) {
            if (rerouteCount > 0)
                rerouteCount--;
        } else {
            rerouteCount = 0;
        }

        // Beyond three quick reroutes, each extra one adds 20 seconds of cooldown: a count of 5
        // gives 40000 ms, during which later calls return false.
        if (rerouteCount > 3) {
            rerouteCooldown = (rerouteCount - 3) * 20000L;
        } else {
            rerouteCooldown = 0;
        }
        lastRerouteTime = now;

        return true;
    }

    /**
     * Raises the count to at least 6 and the cooldown to at least 60000 ms: a count of 2 becomes 6
     * with 60000, and a count of 5 becomes 8 with 100000.
     */
    public void escalateCooldown() {
        rerouteCount = Math.max(rerouteCount, 3) + 3;
        rerouteCooldown = (rerouteCount - 3) * 20000L;
    }

    public void setDistanceBeforeReroute(double distanceToPassBeforeRerouting) {
        distanceBeforeReroute = distanceToPassBeforeRerouting;
    }

    public void clearOffRoute() {
        offRouteState = null;
    }

    public void setOffRouteTrue() {
        offRouteState = new Boolean(true);
    }

    /**
     * From null this sets true; from true or false it sets false, so repeated toggles settle at
     * false.
     */
    public void toggleOffRoute() {
        offRouteState = (offRouteState == null) ? new Boolean(true) : new Boolean(false);
    }
}
