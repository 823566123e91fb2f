package unnamed;

/**
 * Defines the interface that should be implemented by classes that listen to
 * item selections.
 */
public interface WaypointListener {
    /**
     * Called when an item of the widget is selected.
     *
     * @param index the index of the item that was selected
     */
    void onSelect(int index);
}
