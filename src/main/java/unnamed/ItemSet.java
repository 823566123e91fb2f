/*
 * Groups five form Item slots, first through fifth, each exposed by its own plain getter with no
 * other behavior, validation or setter.
 */
package unnamed;

import javax.microedition.lcdui.Item;

public class ItemSet {
    private Item firstItem;
    private Item secondItem;
    private Item thirdItem;
    private Item fourthItem;
    private Item fifthItem;

    public Item getFirstItem() {
        return firstItem;
    }

    public Item getSecondItem() {
        return secondItem;
    }

    public Item getThirdItem() {
        return thirdItem;
    }

    public Item getFourthItem() {
        return fourthItem;
    }

    public Item getFifthItem() {
        return fifthItem;
    }
}
