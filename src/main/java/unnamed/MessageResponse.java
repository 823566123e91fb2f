/*
 * Pairs a route option with one response index. getResponse looks the response up on every call
 * instead of storing it.
 */
package unnamed;

class MessageResponse {

    private RouteOption message;
    private int responseIndex;
    private final PopupFactory owner;

    public MessageResponse(PopupFactory owner, RouteOption message, int responceIndex) {
        this.owner = owner;
        this.message = message;
        this.responseIndex = responceIndex;
    }

    public RouteOption getMessage() {
        return message;
    }

    public ProviderDescriptor getResponse() {
        // The index is not range-checked here; that is left to RouteOption.getResponse.
        return message.getResponse(responseIndex);
    }
}
