package unnamed;

public abstract class NotifyingListItem implements ListItem {

    private ListItemListener listener;

    protected final void notifyListener() {
        final ListItemListener current = listener;
        if (current != null) {
            current.onItemNotified(this);
        }
    }
}
