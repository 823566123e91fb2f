package unnamed;

public abstract class OptionListController
    extends InteractionBase
{
    private int lastX;
    private int lastY;

    /**
     * Number keys 1 to 9 pick the option in visible slots 0 to 8 through getOptionIndex, and keys
     * 14 and 15 scroll the list sideways. The method returns true only when it handled the key, so
     * a source that is not an OptionListView, or any other key, falls through as unhandled.
     */
    protected boolean onOtherKey(ScrollableView source, int keyCode)
    {
        if ((source instanceof OptionListView))
        {
            OptionListView list = (OptionListView)source;
            switch (keyCode)
            {
            case 1:
                selectOption(list, list.getOptionIndex(0));
                return true;
            case 2:
                selectOption(list, list.getOptionIndex(1));
                return true;
            case 3:
                selectOption(list, list.getOptionIndex(2));
                return true;
            case 4:
                selectOption(list, list.getOptionIndex(3));
                return true;
            case 5:
                selectOption(list, list.getOptionIndex(4));
                return true;
            case 6:
                selectOption(list, list.getOptionIndex(5));
                return true;
            case 7:
                selectOption(list, list.getOptionIndex(6));
                return true;
            case 8:
                selectOption(list, list.getOptionIndex(7));
                return true;
            case 9:
                selectOption(list, list.getOptionIndex(8));
                return true;
            case 14:
                list.scrollLeft(true);
                return true;
            case 15:
                list.scrollRight(true);
                return true;
            }
        }
        return false;
    }

    private void selectOption(OptionListView list, int optionIndex)
    {
        // Listeners hear nothing unless trySelect succeeds. onOptionsChanged is then called before
        // onOptionChosen, and the gesture distance in moveCounter is cleared.
        if (list.trySelect(optionIndex))
        {
            onOptionsChanged();
            onOptionChosen(optionIndex);
            moveCounter = 0;
        }
    }

    protected abstract void onOptionsChanged();

    protected void onPress(ScrollableView source, int x, int y)
    {
        if ((source instanceof OptionListView))
        {
            OptionListView list = (OptionListView)source;
            // Storing the press point makes the first onDrag delta relative to where the pointer
            // went down.
            this.lastX = x;
            this.lastY = y;
            clickOption(list, x, y);
        }
    }

    protected void onDrag(ScrollableView source, int x, int y)
    {
        int diffx = this.lastX - x;
        int diffy = this.lastY - y;
        // Adds the larger axis distance to moveCounter; for example, moving from (10,10) to (13,5)
        // adds 5. The outer max keeps the counter from dropping if the sum overflows.
        this.moveCounter = Math.max(this.moveCounter + Math.max(Math.abs(diffx), Math.abs(diffy)), this.moveCounter);
        if ((source instanceof OptionListView))
        {
            OptionListView list = (OptionListView)source;
            // The delta is last minus current, so the list moves opposite to the pointer's motion.
            list.dragBy(diffx, diffy);
        }
        this.lastX = x;
        this.lastY = y;
    }

    protected void onRelease(ScrollableView source, int x, int y)
    {
        if ((source instanceof OptionListView))
        {
            OptionListView list = (OptionListView)source;
            int optionIndex = list.findOptionAt(x, y);
            // An option is only chosen if it is still selected, typically because the press on it
            // selected it. A release off any option, where findOptionAt returns -1, does nothing.
            if ((optionIndex != -1) && (list.isSelected(optionIndex)))
            {
                onOptionSelected();
                // Headers still trigger onOptionSelected but are never reported as chosen.
                if (!list.isHeader(optionIndex)) {
                    onOptionChosen(optionIndex);
                }
            }
        }
    }

    private void clickOption(OptionListView list, int x, int y)
    {
        int optionIndex = list.findOptionAt(x, y);
        if (optionIndex != -1)
        {
            onOptionSelected();
            // Pressing only selects the option; choosing waits for onRelease.
            list.selectIndex(optionIndex);
        }
    }

    protected void onKeyIncrease(ScrollableView source)
    {
        if ((source instanceof OptionListView))
        {
            OptionListView list = (OptionListView)source;
            list.selectNext();
            // Keyboard stepping clears moveCounter, just as a numeric-key selection does.
            this.moveCounter = 0;
        }
    }

    protected void onKeyDecrease(ScrollableView source)
    {
        if ((source instanceof OptionListView))
        {
            OptionListView list = (OptionListView)source;
            list.selectPrevious();
            this.moveCounter = 0;
        }
    }

    protected abstract void onOptionSelected();
    protected abstract void onOptionChosen(int optionIndex);
}
