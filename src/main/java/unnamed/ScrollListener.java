/*
 * Turns key and pointer input into scrolling of a ScrollableView. Increase and decrease keys move
 * a text list by one line, and other keys are left unhandled. A press records the pointer's y, and
 * each drag then scrolls by the movement since the last recorded y, so a drag relies on a
 * preceding press.
 */
package unnamed;

public class ScrollListener extends InteractionBase
{
    private int lastY;
    private final UiController ui;

    public ScrollListener(UiController uicontroller)
    {
        ui = uicontroller;
    }

    protected void onKeyIncrease(ScrollableView control)
    {
        if(control instanceof AbstractTextList)
        {
            AbstractTextList al = (AbstractTextList)control;
            al.scrollByLines(1);
        }
    }

    protected void onKeyDecrease(ScrollableView control)
    {
        if(control instanceof AbstractTextList)
        {
            AbstractTextList al = (AbstractTextList)control;
            al.scrollByLines(-1);
        }
    }

    protected boolean onOtherKey(ScrollableView control, int keyCode)
    {
        return false;
    }

    protected void onDrag(ScrollableView control, int x, int y)
    {
        // The offset change is the opposite of the pointer's movement: dragging from y=100 to y=90
        // passes 10.
        control.scrollBy(lastY - y, false);
        lastY = y;
    }

    protected void onPress(ScrollableView control, int x, int y)
    {
        lastY = y;
    }

    protected void onRelease(ScrollableView control, int x, int y)
    {
    }

    protected void resetState()
    {
        // Resetting the interaction state also resets the controller's light.
        ui.resetLight();
    }
}
