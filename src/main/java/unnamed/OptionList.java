/*
 * Holds ListEntry items in an array replaced on each insertion, and notifies listeners after every
 * change.
 */
package unnamed;

/*
 * Observable list of ListEntry items that allows inserting at any position.
 */
public class OptionList extends ObservableModel {
    private ListEntry[] items = new ListEntry[0];

    public int count() {
        return items.length;
    }

    public void add(ListEntry opt) {
        insert(opt, count());
    }

    /**
     * Null is rejected before copying, leaving the list unchanged. index must lie between 0 and
     * count(), otherwise the array writes throw; items at and after index shift right by one.
     */
    public void insert(ListEntry opt, int index) {
        if (opt == null) {
            throw new NullPointerException();
        }
        ListEntry[] newArray = new ListEntry[items.length + 1];
        newArray[index] = opt;
        System.arraycopy(items, 0, newArray, 0, index);
        System.arraycopy(items, index, newArray, index + 1, items.length - index);
        items = newArray;
        notifyListeners();
    }

    public ListEntry get(int index) {
        return items[index];
    }
}
