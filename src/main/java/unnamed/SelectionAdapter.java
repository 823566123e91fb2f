/*
 * Layer visitor that adds the index of every primary maneuver to a shared block list.
 */
package unnamed;

class SelectionAdapter implements PaintableLayer {
    private final IntBlockList selection;
    private final NavigationWarningTracker host;

    SelectionAdapter(NavigationWarningTracker host, IntBlockList selection) {
        this.host = host;
        this.selection = selection;
    }

    public boolean visit(Callback callback, int primIndex) {
        // The cast means every callback passed in must be a ManeuverInfo.
        if(((ManeuverInfo)callback).isPrimary())
            selection.add(primIndex);

        // Returns true on every call.
        return true;
    }
}
