/*
 * Maps keys, taps and long presses on an OptionGrid to option selection, row and column flips and
 * moves, wrapped in the beforeAction, onOptionChosen and afterAction hooks; other widgets go to
 * the superclass.
 */
package unnamed;

/**
 * Input handler for option menus.
 */
abstract class OptionMenuInputHandler extends DelegatingPanel {

    public boolean isSelectable(Widget source, int keyCode) {
        if (source instanceof OptionGrid) {
            OptionGrid grid = (OptionGrid) source;
            // Runs for every key on an OptionGrid, including codes that no case matches and that
            // end in the superclass call.
            beforeAction();
            switch (keyCode) {
                // Keys 1, 3, 7 and 9 select options 0 to 3 and complete the action at once.
                case 1:
                    grid.selectOption(0);
                    afterAction();
                    return true;

                case 3:
                    grid.selectOption(1);
                    afterAction();
                    return true;

                case 7:
                    grid.selectOption(2);
                    afterAction();
                    return true;

                case 9:
                    grid.selectOption(3);
                    afterAction();
                    return true;

                // A disabled grid swallows key 12, while key 13 flips the row regardless.
                case 12:
                    if (grid.isDisabled())
                        return true;

                    grid.flipRow();
                    return true;

                case 13:
                    grid.flipRow();
                    return true;

                // When the grid is not locked, key 14 falls through to the column flip of key 15;
                // when locked it is consumed with no effect.
                case 14:
                    if (grid.isLocked())
                        return true;

                case 15:
                    grid.flipColumn();
                    return true;

                case 16:
                case 19:
                    afterAction();
                    return true;

                case 17:
                    grid.moveLeft();
                    return true;

                case 18:
                    grid.moveRight();
                    return true;

            }
        }
        return super.isSelectable(source, keyCode);
    }

    public void onItemLongPress(Widget source, int x, int y) {
        if (source instanceof OptionGrid) {
            OptionGrid grid = (OptionGrid) source;
            int optionIndex = grid.indexAt(x, y);
            if (optionIndex != -1) {
                // onOptionChosen runs only if selectOption reports success, and no afterAction
                // follows, unlike a tap.
                if (grid.selectOption(optionIndex)) {
                    onOptionChosen();
                }
            }
        }
        else
            super.onItemLongPress(source, x, y);
    }

    public void paintItem(Widget source, int x, int y) {
        if (source instanceof OptionGrid) {
            // On an OptionGrid, painting an item runs beforeAction and then the long-press
            // selection at the same point.
            beforeAction();
            onItemLongPress(source, x, y);
        }
        else
            super.paintItem(source, x, y);
    }

    public void onItemClick(Widget source, int x, int y) {
        if (source instanceof OptionGrid) {
            OptionGrid grid = (OptionGrid) source;
            int selectedIndex = grid.indexAt(x, y);
            if (selectedIndex != -1) {
                // The result of selectOption is ignored here, so both callbacks run for any hit
                // cell; a miss (-1) does nothing.
                grid.selectOption(selectedIndex);
                onOptionChosen();
                afterAction();
            }
        }
        else
            super.onItemClick(source, x, y);
    }

    /**
     * Called before an action handler is invoked on the widget.
     */
    protected abstract void beforeAction();

    /**
     * Called after an option was selected.
     */
    protected abstract void onOptionChosen();

    /**
     * Called after the user completed an option selection.
     */
    protected abstract void afterAction();
}
