/*
 * Runnable that, when run, makes the stored displayable current on the Display obtained from the
 * dispatcher.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

class ScreenRunnable implements Runnable {
    private final Displayable displayable;
    private final AlertDispatcher dispatcher;

    ScreenRunnable(AlertDispatcher dispatcher, Displayable displayable) {
        this.dispatcher = dispatcher;
        this.displayable = displayable;
    }

    public void run() {
        AlertDispatcher.getDisplay(dispatcher).setCurrent(displayable);
    }
}
