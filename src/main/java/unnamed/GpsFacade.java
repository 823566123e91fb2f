/*
 * Runs a background worker that connects to a GPS source, polls readings through pullGpsData, and
 * publishes the latest fix for other threads. Each performTask pass does one of three things: it
 * reads data when connected, performs a requested reset, or tries to connect unless dispose has
 * run. A reading lands in buffer and is copied into recentData only after the distance and course
 * against the previous fix are computed. Getters read shared state under lock, while connectLock
 * serializes connect, disconnect and reset. Subclasses supply connect, disconnect and the reading
 * itself.
 */
package unnamed;

public abstract class GpsFacade
        extends Worker
        implements GpsReceiver, Pausable {
    private String[] readingResultString = {"unknow", "GPS_READ_NO_MOVE", "GPS_READ_MOVE", "GPS_READ_POS_NOT_FIXED", "GPS_READ_FAIL", "GPS_READ_NO_CHANGE"};
    /**
     * recentData holds the last accepted reading, and buffer receives each new reading before it
     * is accepted. getRecentData returns this object itself, so callers see later updates.
     */
    private final PositionState recentData = new PositionState();
    private final PositionState buffer = new PositionState();
    /**
     * Distance between the last two accepted readings. It is set to 0 when the fix is lost or the
     * position does not change.
     */
    private double currentDistance;
    private volatile boolean connected;
    private volatile boolean positionFixed;
    protected volatile String lastDiagnosticLineReceived;
    private long lastUpdateTime;
    /**
     * Time of the last reading with a new position. It is used to zero the speed after 3000 ms
     * without one.
     */
    private long lastChangeTime;
    private ScreenListener notifier;
    private final Object lock = new Object();
    private final Object connectLock = new Object();
    /**
     * Stays 0 until first set. It marks the start of the 30000 ms no-fix timeout.
     */
    private long lastFixOrReset;
    /**
     * Set only by dispose. Once set, performTask no longer tries to connect.
     */
    private volatile boolean disconnect;
    /**
     * Reset request raised by ensureRunning and consumed by performTask.
     */
    private volatile boolean ensureRunning;

    protected GpsFacade() {
        super("GPS facade");
        setPriority(10);

        // The worker is paused before it starts. ensureRunning resumes it when a connection is
        // wanted.
        pauseWorker();
        start();
    }

    public final boolean isPositionFixed() {
        synchronized (this.lock) {
            return isFixed();
        }
    }

    public float getCurrentSpeed() {
        synchronized (this.lock) {
            return isFixed() ? this.recentData.speed : Float.NaN;
        }
    }

    public double getCurrentDistance() {
        synchronized (this.lock) {
            // Returns 0 rather than a NaN or stale value when there is no fix or the last position
            // is invalid.
            if ((!Double.isNaN(this.currentDistance)) && (isFixed()) && (this.recentData.position.isValid())) {
                return this.currentDistance;
            }
            return 0.0D;
        }
    }

    public boolean getCurrentLocation(GeoPoint buffer) {
        synchronized (this.lock) {
            if (isFixed()) {
                // buffer may be null to only test for a fix. The return value says whether a fix
                // exists.
                if (buffer != null) buffer.copyFrom(this.recentData.position);
                return true;
            }
            return false;
        }
    }

    public float getCourse() {
        synchronized (this.lock) {
            return (isFixed()) && (this.recentData.position.isValid()) ? this.recentData.course : Float.NaN;
        }
    }

    public short getVisibleSatellitesNr() {
        synchronized (this.lock) {
            return isFixed() ? this.recentData.satellites : -1;
        }
    }

    private boolean isFixed() {
        return (this.connected) && (this.positionFixed);
    }

    public final boolean isConnected() {
        return this.connected;
    }

    /**
     * Throws when getErrorMessage reports a problem. Otherwise, when not connected, it flags a
     * reset for the next pass with no delay, and resumes the worker if it is paused and
     * isCurrent() is false.
     */
    public final void ensureRunning() throws ProcessException {
        String message = getErrorMessage();
        if (message != null) {
            throw new ProcessException(message);
        }
        if (!this.connected) {
            this.ensureRunning = true;
            setDelay(0);
            if ((!isCurrent()) && (isPaused())) resumeWorker();
        }
    }

    public void pause() {
        pauseWorker();
        doDisconnect();
    }

    /**
     * performTask calls this while already holding connectLock; Java monitors are reentrant, so
     * the nested lock does not block. It disconnects before onReset runs, and the next pass then
     * connects again.
     */
    private final void reset()
            throws ProcessException {
        synchronized (this.connectLock) {
            String message = getErrorMessage();
            if (message != null) throw new ProcessException(message);
            doDisconnect();
            ScreenListener notifier = this.notifier;
            if (notifier != null) notifier.onOpen();
            onReset();
        }
    }

    protected void onReset() {
    }

    protected abstract void connect();

    protected abstract void disconnect();

    protected abstract byte pullGpsData(PositionState target) throws InterruptedException;

    public void addListener(RouteEventListener listener) {
        ScreenListener notifier = this.notifier;
        if (notifier != null) notifier.onAction(listener);
    }

    public void removeListener(RouteEventListener listener) {
        ScreenListener notifier = this.notifier;
        if (notifier != null) notifier.onRelease(listener);
    }

    public String getLastDiagnosticLine() {
        return this.lastDiagnosticLineReceived;
    }

    public String getErrorMessage() {
        return null;
    }

    public PositionState getRecentData() {
        return this.recentData;
    }

    public boolean performTask() {
        // Run the next pass without delay unless a failed connect below sets 5000 ms.
        setDelay(0);
        if (this.connected) {
            // Starts as 4, so an exception on the first pull leads to a disconnect. An exception
            // after a 5 leaves the result at 5.
            byte readingResult = 4;
            // Taken once, so every timestamp set in this pass gets the same time.
            long now = System.currentTimeMillis();
            try {
                // Keeps pulling while results are 5, refreshing the timeout clock each time, until
                // another result arrives or stop is set.
                while (!this.stop) {
                    readingResult = pullGpsData(this.buffer);
                    if (readingResult != 5) break;
                    this.lastFixOrReset = now;
                }
            } catch (Throwable t) {
            }
            ScreenListener notifier;
            switch (readingResult) {
                // Fix held without a new position: the distance drops to 0, and the speed is
                // zeroed once 3000 ms have passed since the last position change.
                case 1:
                    this.lastUpdateTime = (this.lastFixOrReset = now);
                    synchronized (this.lock) {
                        this.positionFixed = true;
                        this.currentDistance = 0.0D;
                    }
                    if (this.lastUpdateTime - this.lastChangeTime > 3000L) {
                        this.recentData.speed = 0.0F;
                    }
                    notifier = this.notifier;
                    if (notifier != null) notifier.onEvent(new GpsEvent(false, this.recentData));
                    break;
                // New position: all three timestamps move, the distance and course are computed
                // against recentData, and then the reading is accepted.
                case 2:
                    this.lastUpdateTime =
                            (this.lastChangeTime =
                                    this.lastFixOrReset = now);
                    this.positionFixed = true;
                    // A speed of 400 or more is replaced by the previous speed.
                    if (this.buffer.speed >= 400.0F) {
                        this.buffer.speed = this.recentData.speed;
                    }
                    synchronized (this.lock) {
                        if (this.recentData.position.isValid()) {
                            long timeDifferenceMillis = this.buffer.timestamp - this.recentData.timestamp;
                            // For example, speeds 36 and 54 average 45, and readings 1000 ms apart
                            // give 45 * 1000 / 3600 = 12.5. At 3000 ms or more, the distance
                            // between the two points times 1000 is used instead.
                            if (timeDifferenceMillis < 3000L) {
                                float avgSpeed = (this.buffer.speed + this.recentData.speed) / 2.0F;
                                this.currentDistance = (avgSpeed * (float) timeDifferenceMillis / 3600.0F);
                            } else {
                                this.currentDistance = (GeoMath.distance(this.buffer.position, this.recentData.position) * 1000.0D);
                            }
                        } else {
                            this.currentDistance = 0.0D;
                        }
                    }
                    if (Double.isNaN(this.currentDistance)) {
                        this.currentDistance = 0.0D;
                    }
                    // Course becomes the bearing from the previous position to the new one. This
                    // and the distance above must run before the copy overwrites recentData.
                    if ((this.recentData.position.isValid()) && (this.buffer.position.isValid())) {
                        this.buffer.course = GeoMath.bearing(this.recentData.position, this.buffer.position);
                    }
                    this.buffer.copyTo(this.recentData);
                    notifier = this.notifier;
                    if (notifier != null) notifier.onEvent(new GpsEvent(true, this.recentData));
                    break;
                // No fix: the first occurrence starts the clock. Once more than 30000 ms have
                // passed since the last fix or reset, the connection is restarted and this pass
                // ends there. Otherwise the fix is cleared and listeners are told.
                case 3:
                    if (this.lastFixOrReset == 0L) {
                        this.lastFixOrReset = now;
                    } else if (now - this.lastFixOrReset > 30000L) {
                        this.lastFixOrReset = now;
                        notifyTimeout();
                        break;
                    }
                    synchronized (this.lock) {
                        this.positionFixed = false;
                        this.currentDistance = 0.0D;
                    }
                    AppController.getInstance().getBacklightControl().scheduleCheck();
                    notifier = this.notifier;
                    if (notifier != null) notifier.onEvent(new GpsEvent(5));
                    break;
                // A failed read drops the connection. The next pass then tries to connect again
                // unless dispose has run.
                case 4:
                    this.lastFixOrReset = now;
                    doDisconnect();
                    break;
                case 5:
                    this.lastFixOrReset = now;
                    break;
                default:
                    break;
            }
        } else if (this.ensureRunning) {
            try {
                synchronized (this.connectLock) {
                    reset();
                    this.ensureRunning = false;
                }
            } catch (ProcessException e) {
            }
        } else if (!this.disconnect) {
            ScreenListener notifier = this.notifier;
            if (notifier != null) notifier.onEvent(new GpsEvent(1));
            try {
                doConnect();
            } catch (Throwable t) {
                notifier = this.notifier;
                if (notifier != null) notifier.onEvent(new GpsEvent(3));
                setDelay(5000);
            }
        }
        return true;
    }

    /**
     * Does nothing if already connected. If connect() throws, connected stays false, and a new
     * connection starts without a fix.
     */
    private void doConnect() {
        synchronized (this.connectLock) {
            if (!this.connected) {
                connect();
                this.connected = true;
                this.positionFixed = false;
                ScreenListener notifier = this.notifier;
                if (notifier != null) {
                    notifier.onClose();
                    notifier.onEvent(new GpsEvent(2));
                }
            }
        }
    }

    /**
     * Does nothing when not connected. Clearing positionFixed and the diagnostic line keeps
     * getters from reporting stale data.
     */
    private void doDisconnect() {
        synchronized (this.connectLock) {
            if (this.connected) {
                disconnect();
                this.connected = false;
                this.positionFixed = false;
                this.lastDiagnosticLineReceived = null;
                ScreenListener notifier = this.notifier;
                if (notifier != null) {
                    notifier.onPause();
                    notifier.onEvent(new GpsEvent(4));
                }
            }
        }
    }

    /**
     * The disconnect flag is set before doDisconnect so a running pass cannot reconnect. The
     * notifier gets its last callback before it is cleared, and the worker is then killed.
     */
    public void dispose() {
        pauseWorker();
        this.disconnect = true;
        doDisconnect();
        ScreenListener notifier = this.notifier;
        if (notifier != null) notifier.onResume();
        this.notifier = null;
        killWorker();
    }

    /**
     * Restart used by the no-fix timeout: it drops the connection, then requests a reset. A
     * ProcessException is ignored.
     */
    void notifyTimeout() {
        try {
            doDisconnect();
            ensureRunning();
        } catch (ProcessException e) {
        }
    }

    protected boolean exceptionHandler(Throwable t) {
        return true;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void setNotifier(ScreenListener notifier) {
        this.notifier = notifier;
    }
}
