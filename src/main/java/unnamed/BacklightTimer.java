/*
 * Drives the LCD backlight as a timed value: prepare turns the light on with an argument of 15,
 * getTime reports a fixed 10000, and onStop removes this object from the app's timer queue, then
 * turns the light off.
 */
package unnamed;

import com.samsung.util.LCDLight;

class BacklightTimer extends AbstractTrackedValue
{
    private final PhoneDevice device;

    BacklightTimer(PhoneDevice device)
    {
        this.device = device;
    }

    protected void onValueChanged(int i)
    {
    }

    protected void onStop()
    {
        AppController uicontroller = AppController.getInstance();
        ListenerTimer timerqueue = uicontroller.getTimerQueue();
        timerqueue.removeListener(this);
        LCDLight.off();
    }

    protected void prepare()
    {
        LCDLight.on(15);
    }

    public long getTime()
    {
        return 10000L;
    }
}
