package unnamed;

/**
 * An item of a list that can tell a listener it changed ({@link NotifyingListItem}).
 */
public interface ListItem {
}
