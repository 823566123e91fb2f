package unnamed;

public interface FontChangeListener {
    /**
     * Takes no arguments, so the listener reads the new state itself.
     */
    void refresh();
}
