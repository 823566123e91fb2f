/*
 * Background worker that periodically builds a position sentence through subclass hooks and sends
 * it as a UDP datagram prefixed with two PINs. The sender has three modes in state: 0 is AUTO, 1
 * is a one-shot TRAFFIC report and 2 is SOS. GPS callbacks copy receiver data into gpsState under
 * its own lock. buildMessage and appendPayload read gpsState when performTask runs. Server choice,
 * PINs, interval and the always-on flag are persisted in the user settings store. sendLock guards
 * serverUrl and the connection between the worker and the server setters.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.DatagramConnection;

public abstract class PositionSender extends ErrorAlertWorker implements RouteEventListener {

    private static PositionSender instance = null;

    private final static Object instanceLock = new Object();

    /**
     * Lazily creates the single GpsSentenceFormatter instance under instanceLock.
     */
    public static PositionSender getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new GpsSentenceFormatter();
                }
            }
        }
        return instance;
    }

    private final Object sendLock = new Object();

    protected final PositionState gpsState = new PositionState();

    private volatile int state;

    /**
     * Mode saved by startTraffic so that stateName can restore it after one TRAFFIC sentence.
     */
    private volatile int previousState;

    private String serverUrl;

    private String serverKey;

    private final Hashtable servers = new Hashtable();

    /**
     * Static, so shared by all instances. Sending and enable() require both to be exactly 7
     * characters.
     */
    private static String pin1;

    private static String pin2;

    private DatagramConnection connection;

    private SettingsStore settings = AppController.getInstance().getSession().getUserPointsRegistry();

    private int intervalMs;

    private long lastSentTime;

    protected volatile String lastMessage;

    /**
     * Resolves the server before reading the interval. pauseWorker runs before start so the worker
     * thread begins paused unless always-on is set.
     */
    PositionSender() {
        super("Position datagram sender", AppController.getInstance().getTaskQueue());
        pin1 = settings.getString("user.datagram.pin1", "");
        pin2 = settings.getString("user.datagram.pin2", "");

        servers.put("SERVER 1", "datagram://203.0.113.1:8085");
        servers.put("SERVER 2", "datagram://203.0.113.2:8085");
        servers.put("SERVER 3", "datagram://203.0.113.3:8085");

        serverKey = settings.getString("user.datagram.server", "");
        setServer(serverKey);
        intervalMs = (int) settings.getLong("user.datagram.interval", 25000L);
        setDelay(1000);
        pauseWorker();
        start();
        if (settings.getBoolean("user.datagram.always.on", false)) {
            resumeWorker();
        }
    }

    /**
     * Acts as an SOS on/off switch. It returns true when SOS was requested and false when it was
     * turned off.
     */
    public boolean toggleTransmission() {
        if (state != 2) {
            triggerSend();
            return true;
        } else {
            resetToIdle();
            return false;
        }
    }

    /**
     * Without a valid fix nothing changes, yet toggleTransmission still returns true. The 5000 ms
     * SOS interval is set directly and not persisted. resetTimer makes the next run send at once.
     */
    private synchronized void triggerSend() {
        if (gpsState.position.isValid()) {
            state = 2;
            intervalMs = 5000;
            resetTimer();
            runOnce();
            if (isPaused()) {
                resumeWorker();
            }
        }
    }

    /**
     * Restores the persisted interval through setInterval, which also writes it back to settings.
     */
    private synchronized void resetToIdle() {
        state = 0;
        setInterval((int) settings.getLong("user.datagram.interval", 25000L));
        resetTimer();
        if (settings.getBoolean("user.datagram.always.on", false)) {
            resumeWorker();
        } else {
            pauseWorker();
        }
    }

    /**
     * Sends a single TRAFFIC report. The current mode is saved in previousState and restored when
     * the sentence is finished.
     */
    public synchronized void startTraffic() {
        if (gpsState.position.isValid()) {
            resetTimer();
            previousState = state;
            state = 1;
            runOnce();
        }
    }

    /**
     * With lastSentTime 0, now - lastSentTime exceeds any interval, so the next send check passes.
     */
    protected void resetTimer() {
        lastSentTime = 0;
    }

    public void onPointSelected(final boolean isNew,
                                final GeoPoint position,
                                final float fCourse,
                                final float fSpeed,
            final GpsReceiver facade) {
        // Copies under the gpsState lock so the message builder never sees a half-updated state.
        synchronized (gpsState) {
            facade.getRecentData().copyTo(gpsState);
        }
    }

    public void onIndexSelected(int eventCode, GpsReceiver source) {
        synchronized (gpsState) {
            source.getRecentData().copyTo(gpsState);
        }
    }

    public void onNameSelected(String data, GpsReceiver source) {
        // ignore
    }

    protected abstract String buildMessage();

    /**
     * Returns true to keep the worker running and false only after closing the connection once the
     * worker is finished. The checks run in order: an empty URL skips silently, invalid PINs pause
     * the worker, then the connection is opened lazily.
     */
    public boolean performTask() {
        try {
            final String message = buildMessage();
            synchronized (sendLock) {
                if (message != null) {
                    if ("".equals(serverUrl)) {
                        return true;
                    } else if (pin1 == null || pin2 == null
                            || pin1.length() != 7 || pin2.length() != 7) {
                        pauseWorker();
                        return true;
                    }
                    if (connection == null) {
                        try {
                            if (!serverUrl.startsWith("datagram://")) {
                                setServerUrl(new StringBuffer().append("datagram://").append(serverUrl).toString());
                            }
                            connection = (DatagramConnection) Connector.open(serverUrl);
                        } catch (IllegalArgumentException e) {
                            final String badUrl = serverUrl;
                            serverUrl = "";
                            pauseWorker();
                            throw new ProblemException(new StringBuffer().append("Bad URL: ").append(badUrl).toString());
                        }
                    }
                    final long now = System.currentTimeMillis();
                    // Sends only when the interval has elapsed and the text changed. With a 25000
                    // ms interval and the last send at 10000, a run at 30000 is skipped and one at
                    // 35000 sends if the message differs.
                    if (now - lastSentTime >= intervalMs && !message.equals(lastMessage)) {
                        final StringBuffer sb = new StringBuffer();
                        sb.append("#PIN1=").append(pin1);
                        sb.append("&PIN2=").append(pin2);
                        sb.append("&MSG=");

                        // The datagram is "#PIN1=<pin1>&PIN2=<pin2>&MSG=", then the subclass
                        // payload, then the message, encoded with the platform default charset.
                        final byte[] data = appendPayload(sb).append(message).toString().getBytes();
                        connection.send(connection.newDatagram(data, data.length));
                        lastSentTime = now;
                        lastMessage = message;
                    }
                }
                if (isFinished()) {
                    ((Connection) connection).close();
                    connection = null;
                    return false;
                } else {
                    return true;
                }
            }
        } catch (ProblemException e) {
            exceptionHandler(e);
        } catch (IOException e) {
            exceptionHandler(new ProblemException(Messages.get(570), e));
        } catch (SecurityException e) {
            // A refused permission pauses the worker so the failing open is not retried every
            // cycle.
            pauseWorker();
            exceptionHandler(new SecurityException(Messages.get(581)));
        }
        return true;
    }

    /**
     * Has a side effect: naming TRAFFIC also reverts state to previousState, which is what makes a
     * traffic report one-shot.
     */
    private synchronized String stateName(final int type) {
        switch (type) {
            case 1:
                state = previousState;
                return "TRAFFIC";
            case 2:
                return "SOS";
            default:
                return "AUTO";
        }
    }

    public String getStatusText() {
        return new StringBuffer().append(": ").append(state == 1 ? "TRAFFIC" : state == 2 ? "SOS" : "AUTO").toString();
    }

    public String getPin1() {
        return pin1;
    }

    public void setPin1(final String pin1) {
        PositionSender.pin1 = pin1;
        settings.setString("user.datagram.pin1", PositionSender.pin1);
    }

    public String getPin2() {
        return pin2;
    }

    public void setPin2(final String pin2) {
        PositionSender.pin2 = pin2;
        settings.setString("user.datagram.pin2", PositionSender.pin2);
    }

    public int getServerCount() {
        return servers.size();
    }

    /**
     * Fills the caller's array with server names. When sort is true it uses insertion sort: for
     * keys arriving as "SERVER 2" then "SERVER 1", the second shifts i-j=1 element right and lands
     * at index 0. Returns the index of the current serverKey, or 0 if it is not found.
     */
    public int listServers(final String[] servers, final boolean sort) {
        final Enumeration enumeration = this.servers.keys();
        int pos = 0;
        for (int i = 0; enumeration.hasMoreElements() && i < servers.length; i++) {
            final String key = (String) enumeration.nextElement();
            if (sort) {
                for (int j = 0; j < servers.length; j++) {
                    if (servers[j] == null) {
                        servers[j] = key;
                        break;
                    } else if (servers[j].compareTo(key) > 0) {
                        System.arraycopy(servers, j, servers, j + 1, i - j);
                        servers[j] = key;
                        break;
                    }
                }
            } else {
                servers[i] = key;
            }
        }
        for (int i = 0; i < servers.length; i++) {
            if (servers[i].equals(serverKey)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * An unknown key falls back to the first URL the Hashtable enumerates, or "" if there are
     * none. Closing and nulling the connection makes performTask reopen it against the new URL.
     * The catch also absorbs the exception raised when no connection is open.
     */
    private void selectServer(final String urlKey) {
        synchronized (sendLock) {
            serverKey = urlKey;
            if (servers.containsKey(urlKey)) {
                serverUrl = (String) servers.get(urlKey);
            } else {
                serverUrl = "";
                final Enumeration urls = servers.elements();
                if (urls.hasMoreElements()) {
                    serverUrl = (String) urls.nextElement();
                }
            }
            try {
                ((Connection) connection).close();
            } catch (Exception ignore) {
            } finally {
                connection = null;
            }
        }
        // The key is persisted as given, even when a fallback URL was chosen.
        settings.setString("user.datagram.server", urlKey);
    }

    public int getInterval() {
        return intervalMs;
    }

    public void setInterval(final int interval) {
        intervalMs = interval;
        settings.setLong("user.datagram.interval", intervalMs);
    }

    public void onDataReady(final PlaceInfo location) {
    }

    /**
     * Does nothing unless both PINs have 7 characters, matching the check in performTask.
     */
    public void enable() {
        if (pin1 != null && pin2 != null && pin1.length() == 7
                && pin2.length() == 7) {
            settings.setBoolean("user.datagram.always.on", true);
            super.resumeWorker();
        }
    }

    public void disable() {
        AppController.getInstance().getSession().getUserPointsRegistry().setBoolean("user.datagram.always.on", false);
        super.pauseWorker();
    }

    public void setServer(final String url) {
        selectServer(url);
    }

    private void setServerUrl(final String url) {
        synchronized (serverKey) {
            if (serverUrl == null || !serverUrl.equals(url)) {
                serverUrl = url;
                try {
                    ((Connection) connection).close();
                } catch (Exception ignore) {
                } finally {
                    connection = null;
                }
            }
        }
        settings.setString("user.datagram.server", url);
    }

    public boolean isSending() {
        return state == 2;
    }

    /**
     * Writes "lat,N|S,lon,E|W,speed,course". Zero latitude yields S and zero longitude yields W.
     * Speed is rounded to an int. Course is converted from radians to whole degrees, so 1.5708
     * gives 90.
     */
    protected final void appendPosition(final PositionState gpsData,
            final StringBuffer sb) {
        final GeoPoint position = gpsData.position;
        sb.append(Math.abs(position.latitude)).append(',');
        sb.append((position.latitude > 0) ? 'N' : 'S').append(',');

        sb.append(Math.abs(position.longitude)).append(',');
        sb.append((position.longitude > 0) ? 'E' : 'W').append(',');
        sb.append((int) (0.5f + gpsData.speed));
        sb.append(',');
        sb.append((int) Math.floor(0.5 + Math.toDegrees(gpsData.course)));
    }

    protected abstract StringBuffer appendPayload(StringBuffer sb);

    /**
     * Calling this for a TRAFFIC sentence switches the mode back through stateName.
     */
    protected final String finishSentence(final StringBuffer sb) {
        return sb.append(stateName(state)).append("*\r\n").toString();
    }
}
