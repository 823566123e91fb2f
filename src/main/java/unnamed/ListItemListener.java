/*
 * Callbacks a list widget makes per row index: a selectability check, painting at a top y, and
 * click and long-press handling.
 */
package unnamed;

public interface ListItemListener
{
    boolean isSelectable(Widget widget, int index);

    void paintItem(Widget widget, int index, int topY);

    void onItemClick(Widget widget, int index, int topY);

    void onItemLongPress(Widget widget, int index, int topY);
}
