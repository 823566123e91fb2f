package unnamed;

/**
 * Represents an entity that can be refreshed.
 *
 */
public interface Refreshable2 {
    /**
     * Takes no arguments and returns nothing; what gets refreshed is up to each implementation.
     */
    public void refresh();
}
