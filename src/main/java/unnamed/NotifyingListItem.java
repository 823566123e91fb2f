/*
 * Base ListItem whose notifyListener passes this item to the current listener, doing nothing when
 * none is set.
 */
package unnamed;

public abstract class NotifyingListItem implements ListItem {

    private ListItem.Listener listener;

    protected final void notifyListener() {
        final ListItem.Listener current = listener;
        if (current != null) {
            current.onItemNotified(this);
        }
    }
}
