/*
 * Every listener callback does nothing, and isSelectable always returns false, so no key press is
 * reported as handled.
 */
package unnamed;

/**
 * No-op input handler.
 */
public class NullInputHandler implements ListItemListener {
    public boolean isSelectable(Widget source, int keyCode) {
        return false;
    }

    public void paintItem(Widget source, int x, int y) { }

    public void onItemClick(Widget source, int x, int y) { }

    public void onItemLongPress(Widget source, int x, int y) { }
}
