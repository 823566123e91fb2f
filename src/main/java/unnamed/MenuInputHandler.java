package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Implementation of a {@link ListItemListener} for menus.
 */
public abstract class MenuInputHandler extends DelegatingPanel {

    /**
     * On a PagedGrid, tapping the last cell of a page turns the page instead of running a command.
     */
    public void onItemClick(Widget source, int x, int y) {
        if (source instanceof PagedGrid) {
            PagedGrid menu = (PagedGrid) source;
            if (menu.isLastCellOnPage(x, y))
                menu.nextPage();
            else {
                int index = menu.cellIndexAt(x, y);
                // A negative index means there is no cell at the point, so nothing is dispatched.
                if (index >= 0)
                    dispatchCommand(menu, commandAt(index), true);
            }
        }
        else
            super.onItemClick(source, x, y);
    }

    /**
     * Every key on a PagedGrid is consumed; codes not listed still dispatch a null command.
     */
    public boolean isSelectable(Widget source, int keyCode) {
        if (source instanceof PagedGrid) {
            PagedGrid menu = (PagedGrid) source;
            switch (keyCode) {
                case 12:
                case 17:
                    menu.selectUp();
                    return true;

                case 13:
                case 18:
                    menu.selectDown();
                    return true;

                case 14:
                    menu.selectPrevious();
                    return true;

                case 15:
                    menu.selectNext();
                    return true;

                // Runs the command of the item currently selected across all pages.
                case 16:
                case 19:
                    dispatchCommand(menu, commandAt(menu.getGlobalIndex()), false);
                    return true;

                default:
                    dispatchCommand(menu, null, false);
                    return true;
            }
        }
        else
            return super.isSelectable(source, keyCode);
    }

    private void dispatchCommand(PagedGrid source,
                                 Command cmd,
                                 boolean touchEvent)
    {
        // onCommand runs before the selection is reset, so it can still read the selection.
        onCommand(cmd, touchEvent);
        source.resetSelection();
    }

    /**
     * Called when a command was requested for execution.
     *
     * @param cmd the executed command; possibly {@code null}
     * @param touchEvent {@code true} if the command was selected by a touch
     * event, {@code false} if it was triggered by a key
     */
    protected abstract void onCommand(Command cmd, boolean touchEvent);

    /**
     * Called to fetch the {@link Command} instance that corresponds to the
     * item at a given index.
     *
     * @param index the item index
     *
     * @return the command for the item
     */
    protected abstract Command commandAt(int index);
}
