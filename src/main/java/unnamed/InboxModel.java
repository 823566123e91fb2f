package unnamed;

public interface InboxModel {

    void setItems(ServerMessage[] items);

    /**
     * The caller chooses whether the change is animated.
     */
    void setItemsAnimated(ServerMessage[] items, boolean animated);

    void addListener(InboxListener listener);

    void removeListener(InboxListener listener);
}
