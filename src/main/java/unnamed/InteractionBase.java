/*
 * Turns pointer and key events from a ScrollableView into abstract press, drag, release and key
 * hooks, and passes events from any other widget to the superclass. paintItem acts as the press,
 * onItemLongPress as each drag step and onItemClick as the release. The press records once, in
 * startedOnControl, whether the gesture began on the scrollbar. If so, that gesture's drags go to
 * the view's own pointer handling and its release skips onRelease. eventCounter thins drags to one
 * per stepInterval events, and moveCounter is reset here and compared against a threshold at
 * release.
 */
package unnamed;

public abstract class InteractionBase extends DelegatingPanel {

    private int eventCounter;
    private boolean startedOnControl;

    protected int moveCounter;

    /**
     * Resets subclass state before each key dispatch; codes 12 and 17 decrease, 13 and 18
     * increase, and any other code's result comes from onOtherKey.
     */
    public boolean isSelectable(Widget source, int keyCode) {
        if (source instanceof ScrollableView) {
            final ScrollableView sc = (ScrollableView) source;

            resetState();

            switch (keyCode) {
                case 12:
                case 17:
                    onKeyDecrease(sc);
                    break;
                case 13:
                case 18:
                    onKeyIncrease(sc);
                    break;
                default:
                    return onOtherKey(sc, keyCode);
            }
            return true;
        }

        return super.isSelectable(source, keyCode);
    }

    /**
     * Handles pointer drags, processing only every step-interval-th event.
     */
    public void onItemLongPress(Widget source, int x, int y) {
        if (source instanceof ScrollableView) {
            final ScrollableView sc = (ScrollableView) source;

            // Counts modulo stepInterval, so with an interval of 4 only the fourth, eighth and
            // later multiples of four drag events reach a handler.
            eventCounter = (eventCounter + 1) % stepInterval(sc);
            if (eventCounter == 0) {

                if (startedOnControl) {
                    sc.onPointerDragged(x, y);
                } else if (!sc.isOnScrollbar(x, y) && y < sc.getViewportHeight()) {
                    onDrag(sc, x, y);
                }
            }

        } else {
            super.onItemLongPress(source, x, y);
        }
    }

    public void paintItem(Widget source, int x, int y) {
        if (source instanceof ScrollableView) {
            final ScrollableView sc = (ScrollableView) source;

            // Restarting the counter at each press makes the stepInterval-th drag the first one
            // delivered.
            eventCounter = 0;

            resetState();

            moveCounter = 0;
            startedOnControl = sc.isOnScrollbar(x, y);

            if (startedOnControl) {
                sc.onPointerPressed(x, y);
            } else {
                onPress(sc, x, y);
            }

        } else {
            super.paintItem(source, x, y);
        }
    }

    public void onItemClick(Widget source, int x, int y) {
        if (source instanceof ScrollableView) {
            final ScrollableView sc = (ScrollableView) source;

            // Deliver the last skipped drag event before releasing
            if (eventCounter != 0) {
                // Setting the counter one short of the interval makes the next increment wrap to
                // 0, so the final position is delivered as a drag before onRelease.
                eventCounter = stepInterval(sc) - 1;
                onItemLongPress(source, x, y);
            }

            // A release counts only if moveCounter stays below the threshold: with getViewportX
            // 240 and getViewportY 320, stepInterval is 4 and 240 / 25 is 9, so fewer than 9 moves
            // are allowed.
            if (!startedOnControl && !sc.isOnScrollbar(x, y)
                    && moveCounter < Math.max(stepInterval(sc), Math.min(sc.getViewportX(), sc.getViewportY()) / 25))
                onRelease(sc, x, y);

            moveCounter = 0;

        } else {
            super.onItemClick(source, x, y);
        }
    }

    /**
     * One step per 75 units of getViewportY, at least 1: 320 gives 4 and 50 gives 1.
     */
    private int stepInterval(ScrollableView sc) {
        return Math.max(sc.getViewportY() / 75, 1);
    }

    protected abstract void onKeyDecrease(ScrollableView view);

    protected abstract void onKeyIncrease(ScrollableView view);

    protected abstract void onPress(ScrollableView view, int x, int y);

    protected abstract void onDrag(ScrollableView view, int x, int y);

    protected abstract void onRelease(ScrollableView view, int x, int y);

    protected abstract boolean onOtherKey(ScrollableView view, int keyCode);

    protected abstract void resetState();
}
