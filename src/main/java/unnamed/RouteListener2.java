package unnamed;

public interface RouteListener2 {

    void setItems(Message2[] items);

    void setItemsAnimated(Message2[] items, boolean animated);

    void addListener(InboxListener listener);

    void removeListener(InboxListener listener);
}
