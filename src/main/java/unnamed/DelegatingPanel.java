/*
 * Each of the four input and paint callbacks forwards to the listener field when it is non-null,
 * and otherwise falls back to the behaviour inherited from NullInputHandler.
 */
package unnamed;

/**
 * Forwards input events to the listener when one is set, otherwise to the default handling.
 */
public class DelegatingPanel extends NullInputHandler {

    private ListItemListener listener;

    public boolean isSelectable(Widget source, int keyCode) {
        // The field is read once into a local, so the null check and the forwarded call always use
        // the same listener even if the field is reassigned in between.
        ListItemListener l = listener;

        if (l != null) {
            return l.isSelectable(source, keyCode);
        } else {
            return super.isSelectable(source, keyCode);
        }
    }

    public void paintItem(Widget source, int x, int y) {
        ListItemListener l = listener;

        if (l != null) {
            l.paintItem(source, x, y);
        } else {
            super.paintItem(source, x, y);
        }
    }

    public void onItemClick(Widget source, int x, int y) {
        ListItemListener l = listener;

        if (l != null) {
            l.onItemClick(source, x, y);
        } else {
            super.onItemClick(source, x, y);
        }
    }

    public void onItemLongPress(Widget source, int x, int y) {
        ListItemListener l = listener;

        if (l != null) {
            l.onItemLongPress(source, x, y);
        } else {
            super.onItemLongPress(source, x, y);
        }
    }
}
