/*
 * Blocks a progress job until the GPS facade reports a location, a status event ends the wait, the
 * user cancels or a timeout passes. execute registers this object as a route event listener,
 * starts the facade and waits on a private lock. The callbacks update location and the
 * locationReady flag under that lock and notify it, so the waiting loop re-checks its conditions.
 * requestLocationDetailed first tries the facade's current fix, then sets the dialog flags, runs
 * execute through the UI controller and turns the stored result into a GeoPoint.
 */
package unnamed;

public class LocationWaiter extends ProgressTask implements RouteEventListener
{
    private final GpsFacade gpsFacade;
    private PlaceInfo location;
    private int timeoutSeconds;
    /**
     * True means keep waiting: execute sets it and loops while it stays true, and the callbacks
     * clear it or copy waitingForFix into it.
     */
    private volatile boolean locationReady;
    private boolean dialogEnabled;
    private boolean waitingForFix;
    private boolean includeLastUsed;
    private boolean includeNotFix;
    /**
     * Guards location and the flags shared with listener threads, and is the monitor execute waits
     * on.
     */
    private final Object lock;
    private final boolean useCellEstimation;

    public LocationWaiter(GpsFacade gpsFacade, boolean useCellEstimation)
    {
        this.gpsFacade = gpsFacade;
        this.lock = new Object();
        this.useCellEstimation = useCellEstimation;
    }

    /** Overrides {@link RouteEventListener#onPointSelected}. */
    public void onPointSelected(boolean isNew, GeoPoint position, float fpCourse, float fpSpeed, GpsReceiver facade)
    {
        synchronized (this.lock)
        {
            // Any selected point ends the wait, whatever its isNew flag, course or speed.
            this.location = position;
            this.locationReady = false;
            this.lock.notify();
        }
    }

    /** Overrides {@link RouteEventListener#onDataReady}. */
    public void onDataReady(PlaceInfo location)
    {
        // Location data from this callback is accepted only when the waiter was built with
        // useCellEstimation; otherwise the wait goes on.
        if (this.useCellEstimation)
            synchronized (this.lock)
            {
                this.location = location;
                this.locationReady = false;
                this.lock.notify();
            }
    }

    /** Overrides {@link RouteEventListener#onNameSelected}. */
    public void onNameSelected(String data, GpsReceiver source)
    {
        // not interested
    }

    public void onIndexSelected(int eventCode, GpsReceiver source)
    {
        synchronized (this.lock)
        {
            // Codes: 1 changes only the title; 2 updates the prompt; 2, 3, 4 and 5 keep the wait
            // going only while waitingForFix is set. 3 and 4 also drop any location and, when
            // still waiting with the dialog on, show message 214 for 4 or 76 for 3.
            switch (eventCode)
            {
                case 1:
                    this.setTitle(Messages.get(206));
                    break;
                case 2:
                    String text;
                    if (this.waitingForFix)
                    {
                        text = Messages.get(202);
                        if (this.includeLastUsed)
                            text += '\n' + Messages.get(208);
                        if (this.includeNotFix)
                            text += '\n' + Messages.get(205);
                    }
                    else
                    {
                        text = Messages.get(207);
                    }
                    this.setTitle(text);
                    this.locationReady = this.waitingForFix;
                    break;
                case 3:
                case 4:
                    this.location = null;
                    this.locationReady = this.waitingForFix;
                    if (this.locationReady && this.dialogEnabled)
                        this.setTitle(Messages.get(eventCode == 4 ? 214 : 76));
                    break;
                case 5:
                    this.locationReady = this.waitingForFix;
                    break;
            }
            // Every event, including unknown codes, wakes the waiter so it re-checks its loop
            // conditions.
            this.lock.notify();
        }
    }

    /** Overrides {@link ProgressTask#cancel()}. */
    public void cancel()
    {
        // Wakes the waiting loop after the superclass cancel so execute can see cancelled without
        // sitting out its wait slice.
        super.cancel();
        synchronized (this.lock)
        {
            this.lock.notify();
        }
    }

    public boolean execute()
        throws ProblemException
    {
        // With the dialog off, execute only pauses the facade and reports success without waiting.
        if (!this.dialogEnabled)
        {
            // no prompt to wait for fix
            this.gpsFacade.pause();
            return true;
        }
        try
        {
            try
            {
                this.location = null;
                // Reset before the listener is registered so a callback arriving at once is not
                // overwritten.
                this.locationReady = true;

                this.gpsFacade.addListener(this);
                this.gpsFacade.ensureRunning();

                long startTime = System.currentTimeMillis();
                synchronized (this.lock)
                {
                    // A negative timeout waits without limit; otherwise waiting stops once elapsed
                    // time exceeds timeoutSeconds*1000 ms, for example 30000 ms for 30, checked on
                    // each wake.
                    while (this.locationReady
                           && !this.cancelled
                           && (this.timeoutSeconds < 0
                               || System.currentTimeMillis() - startTime <= this.timeoutSeconds * 1000L))
                    {
                        // Waits in 5 s slices under a positive timeout so the deadline is noticed
                        // within about 5 s, else in 120 s slices; with a timeout of 0 the loop
                        // usually enters once and may wait up to 120 s.
                        this.lock.wait(this.timeoutSeconds <= 0 ? 120000l : 5000l);
                    }
                }
                // A timeout also returns true; only cancellation gives false here.
                return !this.cancelled;
            }
            catch (InterruptedException e)
            {
                return false;
            }
            catch (ProcessException e)
            {
                // Facade start failures become an info-level problem with the same message.
                throw ProblemException.createInfo(e.getMessage());
            }
        }
        finally
        {
            // The listener is removed on every exit, exceptions included, so later events do not
            // reach a finished request.
            this.gpsFacade.removeListener(this);
        }
    }

    public PlaceInfo requestLocation(UiController ui, int timeout)
    {
        return this.requestLocationDetailed(ui, timeout, false, false);
    }

    public PlaceInfo requestLocationDetailed(UiController ui, int timeout, boolean addLastUsedInfo, boolean addNotFixInfo)
    {
        this.timeoutSeconds = timeout;
        // if we already have a fix, return it
        GeoPoint result = new GeoPoint();
        // A fix already available is returned at once without showing any dialog.
        if (this.gpsFacade.getCurrentLocation(result))
            return result;

        this.dialogEnabled = true;
        // wait for fix
        this.waitingForFix = true;
        this.includeLastUsed = addLastUsedInfo;
        this.includeNotFix = addNotFixInfo;
        // Prompt 202 when connected, 203 otherwise, with the optional extra lines appended in the
        // same order onIndexSelected uses.
        String text = Messages.get(this.gpsFacade.isConnected() ? 202 : 203);
        if (addLastUsedInfo)
            text += '\n' + Messages.get(208);
        if (addNotFixInfo)
            text += '\n' + Messages.get(205);

        if (ui.runJob(text, this))
        {
            PlaceInfo position = this.location;
            if (position != null)
            {
                if (position.isEmpty())
                {
                    result.setFrom(position);
                    return result;
                }
                else
                    return new GeoPoint(position);
            }
            // runJob succeeded with no stored location, for example after a timeout or event 3 or
            // 4, so an empty point is returned; null below means cancelled.
            return new GeoPoint();
        }
        // cancelled
        return null;
    }

    public boolean showPrompt(UiController ui)
    {
        // The first run has the dialog off, so execute only pauses the facade; the second, with
        // waitingForFix false, ends on event 2, 3, 4 or 5 or on cancel.
        this.dialogEnabled = false;
        ui.showInfoById(210);
        // activate receiver, don't wait for fix
        ui.runJobById(215, this);

        // restore dialog options
        this.dialogEnabled = true;
        this.waitingForFix = false;
        return ui.runJobById(200, this);
    }
}
