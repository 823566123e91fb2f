package unnamed;

/**
 * Something with data that needs to be refreshed.
 */
public interface Updatable {

    /**
     * Update the data.
     */
    void refresh();
}
