/*
 * Callback interface called with the ObservableModel that changed.
 */
package unnamed;

public interface ValueListener
{
    void onChange(final ObservableModel model);
}
